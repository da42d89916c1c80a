// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads, enables and disables the plug-ins, keeps their event registrations and runs their commands. */
public class PluginManager {

	private record Registration(Class<? extends Event> event, Listener listener, EventPriority priority,
			EventExecutor executor, Plugin plugin) {
	}

	private static final Logger logger = LogManager.getLogger("Server");
	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();

	/** Loads the plug-in that the plugin.yml at the URL describes, with its main class from the loader. */
	public JavaPlugin loadPlugin(ClassLoader loader, URL description, File pluginsFolder) throws Exception {
		PluginDescriptionFile file;
		try (InputStream stream = description.openStream()) {
			file = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = Class.forName(file.getMain(), true, loader).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(file, new File(pluginsFolder, file.getName()));
		plugins.add(plugin);
		return plugin;
	}

	/** Loads every jar of the folder as a plug-in; one that fails is logged and passed over. */
	@SuppressWarnings("resource")
	public List<JavaPlugin> loadPlugins(File folder) {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
				loadPlugin(loader, loader.findResource("plugin.yml"), folder);
			} catch (Exception e) {
				logger.error("Could not load " + jar, e);
			}
		}
		return plugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		logger.info("Enabling " + plugin.getDescription().getFullName());
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		logger.info("Disabling " + plugin.getDescription().getFullName());
		plugin.onDisable();
		unregister(plugin);
		plugins.remove(plugin);
	}

	public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
			EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
		registrations.add(new Registration(event, listener, priority, executor, plugin));
	}

	/** Removes the registrations of a listener, or of every listener of a plug-in. */
	public void unregister(Object owner) {
		registrations.removeIf(registration -> registration.listener() == owner || registration.plugin() == owner);
	}

	/** Runs the executors registered for the event's class, in priority order. */
	public void callEvent(Event event) {
		List<Registration> matching = new ArrayList<Registration>();
		for (Registration registration : registrations) {
			if (registration.event().isInstance(event)) {
				matching.add(registration);
			}
		}
		matching.sort(Comparator.comparing(Registration::priority));
		for (Registration registration : matching) {
			try {
				registration.executor().execute(registration.listener(), event);
			} catch (Throwable t) {
				logger.error("Could not pass " + event.getClass().getSimpleName() + " to "
						+ registration.plugin().getDescription().getFullName(), t);
			}
		}
	}

	/** Runs the plug-in command named by the first word of the line; the other words are its arguments. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null) {
				return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
		return false;
	}
}

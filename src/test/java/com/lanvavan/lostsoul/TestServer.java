package com.lanvavan.lostsoul;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.tools.ToolProvider;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import com.lanvavan.lostsoul.modules.PluginModule;

/**
 * Starts LostSoul as the server does, from its plugin.yml, and gives the tests senders, its log and a module jar.
 * A test's plug-in is disabled after the test unless the test did it.
 */
public abstract class TestServer {

	@TempDir
	protected Path plugins;
	protected LostSoul plugin;

	@AfterEach
	protected void stopPlugin() {
		if (plugin != null) {
			Bukkit.getPluginManager().disablePlugin(plugin);
		}
	}

	/** The messages of LostSoul's logger since the last start. */
	public static final List<String> log = new ArrayList<String>();

	private static final Handler capture = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	public static LostSoul start(File pluginsFolder) throws Exception {
		log.clear();
		LostSoul.logger.removeHandler(capture);
		LostSoul.logger.addHandler(capture);
		ClassLoader loader = TestServer.class.getClassLoader();
		LostSoul plugin = (LostSoul) Bukkit.getPluginManager().loadPlugin(loader, loader.getResource("plugin.yml"), pluginsFolder);
		Bukkit.getPluginManager().enablePlugin(plugin);
		return plugin;
	}

	/** Compiles the test module and writes it, with its sample.yml, into the jar. */
	public static void writeModuleJar(Path jar) throws Exception {
		Path source = Files.createTempDirectory("module").resolve("SampleModule.java");
		Files.copy(TestServer.class.getResourceAsStream("/SampleModule.java.txt"), source);
		String classPath = new File(PluginModule.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", source.getParent().toString(), source.toString()) != 0) {
			throw new IllegalStateException("the test module does not compile");
		}
		Files.createDirectories(jar.getParent());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			for (String name : new String[] { "sample/SampleModule.class", "sample/BrokenModule.class" }) {
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(source.getParent().resolve(name)));
			}
			out.putNextEntry(new JarEntry("sample.yml"));
			out.write("greeting: hello\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A player with the given op state and permissions, who keeps what is sent to it and the sounds it hears. */
	public static class TestPlayer implements Player {
		public final boolean op;
		public final Set<String> permissions = new HashSet<String>();
		public final List<String> messages = new ArrayList<String>();
		public final List<Sound> sounds = new ArrayList<Sound>();

		public TestPlayer(boolean op, String... permissions) {
			this.op = op;
			this.permissions.addAll(List.of(permissions));
		}

		public synchronized void sendMessage(String message) {
			messages.add(message);
		}

		public boolean hasPermission(String name) {
			return permissions.contains(name);
		}

		public boolean isOp() {
			return op;
		}

		public Location getLocation() {
			return new Location();
		}

		public void playSound(Location location, Sound sound, float volume, float pitch) {
			sounds.add(sound);
		}
	}

	/** The console, which keeps what is sent to it. */
	public static class TestConsole implements ConsoleCommandSender {
		public final List<String> messages = new ArrayList<String>();

		public void sendMessage(String message) {
			messages.add(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	}
}

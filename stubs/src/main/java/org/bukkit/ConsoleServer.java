// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The host: loads the jars of plugins/, enables them, then runs each console line as a command of the
 * console, which has every permission. "stop" or the end of input disables the plug-ins.
 */
public final class ConsoleServer {

	private ConsoleServer() {
	}

	public static void main(String[] args) throws IOException {
		PluginManager manager = Bukkit.getPluginManager();
		File folder = new File("plugins");
		folder.mkdirs();
		List<JavaPlugin> plugins = manager.loadPlugins(folder);
		for (JavaPlugin plugin : plugins) {
			manager.enablePlugin(plugin);
		}
		LogManager.getLogger("Server").info("Done; type a command, or stop");
		ConsoleCommandSender console = new ConsoleCommandSender() {
			public void sendMessage(String message) {
				System.out.println(message);
			}

			public boolean hasPermission(String name) {
				return true;
			}

			public boolean isOp() {
				return true;
			}
		};
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			if (!line.isBlank()) {
				manager.callEvent(new ServerCommandEvent(console, line.trim()));
				manager.dispatchCommand(console, line);
			}
		}
		for (JavaPlugin plugin : plugins) {
			manager.disablePlugin(plugin);
		}
	}
}

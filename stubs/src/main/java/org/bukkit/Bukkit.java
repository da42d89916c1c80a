// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	private static final PluginManager pluginManager = new PluginManager();

	private Bukkit() {
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.plugin.java;

import org.spigotmc.CustomTimingsHandler;

public final class JavaPluginLoader {

	/** The parent of every plug-in's event timings. */
	public static final CustomTimingsHandler pluginParentTimer = new CustomTimingsHandler("** Plugins", null);

	private JavaPluginLoader() {
	}
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {

	private HandlerList() {
	}

	/** Removes every registration of the listener. */
	public static void unregisterAll(Listener listener) {
		Bukkit.getPluginManager().unregister(listener);
	}
}

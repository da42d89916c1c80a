// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {

	void sendMessage(String message);

	default void sendMessage(String[] messages) {
		for (String message : messages) {
			sendMessage(message);
		}
	}
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}

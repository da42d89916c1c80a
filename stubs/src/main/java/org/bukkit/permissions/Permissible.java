// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.permissions;

public interface Permissible {

	boolean hasPermission(String name);

	boolean isOp();
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit;

/** The sounds a player can hear; the stand-in names only the one the plug-in plays. */
public enum Sound {
	ENTITY_PLAYER_LEVELUP
}

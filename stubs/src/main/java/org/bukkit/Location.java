// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit;

/** A place in a world; the stand-in has no worlds, so it holds nothing. */
public class Location {
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.event;

public abstract class Event {

	/** The stand-in fires every event on the thread that calls it. */
	public boolean isAsynchronous() {
		return false;
	}
}

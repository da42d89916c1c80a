// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.event;

public class EventException extends Exception {

	private static final long serialVersionUID = 1L;

	public EventException(Throwable cause) {
		super(cause);
	}
}

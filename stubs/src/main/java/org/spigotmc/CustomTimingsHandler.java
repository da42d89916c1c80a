// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.spigotmc;

/** Adds up how often and how long the timed code ran, into its parent too. */
public class CustomTimingsHandler {

	private final CustomTimingsHandler parent;
	private long start;
	private long count;
	private long totalTime;

	public CustomTimingsHandler(String name, CustomTimingsHandler parent) {
		this.parent = parent;
	}

	public void startTiming() {
		start = System.nanoTime();
	}

	public void stopTiming() {
		if (start != 0) {
			add(System.nanoTime() - start);
			start = 0;
		}
	}

	private void add(long time) {
		count++;
		totalTime += time;
		if (parent != null) {
			parent.add(time);
		}
	}
}

// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** A task that the server's one scheduler thread runs later, counted in ticks of 50 ms. */
public abstract class BukkitRunnable implements Runnable {

	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});

	public void runTaskLater(Plugin plugin, long delay) {
		scheduler.schedule(() -> {
			try {
				run();
			} catch (Throwable t) {
				plugin.getLogger().log(Level.SEVERE, "A task of " + plugin.getDescription().getFullName() + " failed", t);
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
	}
}

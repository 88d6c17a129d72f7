// Stand-in for Bukkit's scheduler: repeating tasks, run as the server's clock advances the ticks (20 a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private record Task(Runnable runnable, long start, long period) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long ticks;

	/**
	 * Returns no task to cancel, unlike Bukkit, which returns a BukkitTask.
	 */
	public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, ticks + delay, period));
	}

	public void tick() {
		for (Task task : tasks) {
			if (ticks >= task.start && (ticks - task.start) % task.period == 0) {
				try {
					task.runnable.run();
				} catch (RuntimeException ex) {
					// As on a server, a failing task is logged and keeps its schedule
					ex.printStackTrace();
				}
			}
		}
		ticks++;
	}

}

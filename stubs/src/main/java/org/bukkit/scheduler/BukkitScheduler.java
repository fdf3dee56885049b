// A stand-in for the Bukkit server: only the members that the plug-ins call, and what the console
// calls.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on the main thread at the ticks they are due (20 a second, real time), or at once off
 * it.
 */
public class BukkitScheduler {
	private record Task(JavaPlugin plugin, Runnable task, long due, int id) {
	}

	private final PriorityQueue<Task> tasks = new PriorityQueue<Task>(Comparator.comparingLong(Task::due).thenComparingInt(Task::id));
	/**
	 * One thread runs async tasks one after another; Bukkit runs them side by side in a pool.
	 */
	private final ExecutorService async = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "Async tasks");
		thread.setDaemon(true);
		return thread;
	});
	private final long start = System.currentTimeMillis();
	private long tick;
	private int lastId;

	/**
	 * A delay of 0 or less means the next tick.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, task, tick + Math.max(delay, 1), ++lastId));
		return lastId;
	}
	public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task) {
		async.execute(task);
		return ++lastId;
	}
	/**
	 * Moves on one tick, or to the tick that real time has reached, and runs the tasks due by then.
	 */
	public void tick() {
		tick = Math.max(tick + 1, (System.currentTimeMillis() - start) / 50);
		while (!tasks.isEmpty() && tasks.peek().due() <= tick) {
			try {
				tasks.poll().task().run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Drops the plug-in's waiting tasks, and waits for those already handed off the main thread.
	 */
	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin() == plugin);
		try {
			async.submit(() -> { }).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}
}

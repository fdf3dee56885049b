// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A server with one world named "world", its plug-in manager and its scheduler.
 */
public class Server {
	private final List<World> worlds = List.of(new World("world"));
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public List<World> getWorlds() {
		return worlds;
	}
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}

// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the one running server.
 */
public final class Bukkit {
	private static Server server;

	/**
	 * Replaces a set server; Bukkit refuses.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	public static Server getServer() {
		return server;
	}
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
	public static List<World> getWorlds() {
		return server.getWorlds();
	}
	public static World getWorld(String name) {
		for (World world : getWorlds()) {
			if (world.getName().equals(name)) {
				return world;
			}
		}
		return null;
	}
}

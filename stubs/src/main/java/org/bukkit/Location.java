// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * A point in a world, equal to another by world and coordinates.
 */
public class Location {
	private final World world;
	private final double x;
	private final double y;
	private final double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public World getWorld() {
		return world;
	}
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public double getZ() {
		return z;
	}
	public int getBlockX() {
		return (int) Math.floor(x);
	}
	public int getBlockY() {
		return (int) Math.floor(y);
	}
	public int getBlockZ() {
		return (int) Math.floor(z);
	}
	public Block getBlock() {
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) {
			return false;
		}
		Location other = (Location) obj;
		// Bukkit's equals also compares pitch and yaw.
		return world == other.world && x == other.x && y == other.y && z == other.z;
	}
	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}
}

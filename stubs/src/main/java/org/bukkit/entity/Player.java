// A stand-in for the Bukkit server: only the members that the plug-ins call, and what the console
// sets.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/**
 * A player: where they stand and look, what they hold, and what they may do. Messages to them
 * print as "[NAME] TEXT".
 */
public class Player implements CommandSender {
	private static final double EYE_HEIGHT = 1.62;
	private final String name;
	private final PrintStream out;
	public final Set<String> permissions = new HashSet<String>();
	public boolean op;
	public Location location;
	public ItemStack itemInHand = new ItemStack(Material.AIR);
	private double[] facing = {0, 0, 1};

	public Player(String name, Location location, PrintStream out) {
		this.name = name;
		this.location = location;
		this.out = out;
	}
	public String getName() {
		return name;
	}
	public boolean isOp() {
		return op;
	}
	public boolean hasPermission(String permission) {
		// Ops get every permission here and others only those added to the set; Bukkit instead
		// applies each permission's default, which can grant it to everyone or withhold it from
		// ops.
		return op || permissions.contains(permission);
	}
	public Location getLocation() {
		return location;
	}
	public ItemStack getItemInHand() {
		return itemInHand;
	}
	public void sendMessage(String message) {
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
	/**
	 * Turns the player's eyes to the centre of a block.
	 */
	public void lookAt(int x, int y, int z) {
		double[] to = {x + 0.5 - location.getX(), y + 0.5 - location.getY() - EYE_HEIGHT, z + 0.5 - location.getZ()};
		double length = Math.sqrt(to[0] * to[0] + to[1] * to[1] + to[2] * to[2]);
		facing = new double[] {to[0] / length, to[1] / length, to[2] / length};
	}
	/**
	 * Walks from the eyes along the facing: the first block that is not AIR, or the last one in
	 * reach. Only AIR is seen through, whatever the set says.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		Block block = null;
		for (double step = 0; step <= maxDistance && (block == null || block.getType() == Material.AIR); step += 0.05) {
			block = new Location(location.getWorld(), location.getX() + facing[0] * step,
					location.getY() + EYE_HEIGHT + facing[1] * step, location.getZ() + facing[2] * step).getBlock();
		}
		return block;
	}
}

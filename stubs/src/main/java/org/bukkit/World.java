// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * A world of blocks, each AIR until it is set.
 */
public class World {
	private final String name;
	private final Map<Location, Block> blocks = new HashMap<Location, Block>();

	public World(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(new Location(this, x, y, z), Block::new);
	}
	/**
	 * The server keeps metadata in memory only, so a restart forgets it while the blocks stay.
	 */
	public void clearMetadata() {
		for (Block block : blocks.values()) {
			block.clearMetadata();
		}
	}
}

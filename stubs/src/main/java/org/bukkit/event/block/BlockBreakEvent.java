// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A player breaks a block; the block becomes AIR after the handlers, unless cancelled.
 */
public class BlockBreakEvent extends BlockEvent {
	public BlockBreakEvent(Block block, Player player) {
		super(block, player);
	}
}

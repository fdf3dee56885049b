// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A player starts to mine a block.
 */
public class BlockDamageEvent extends BlockEvent {
	public BlockDamageEvent(Block block, Player player) {
		super(block, player);
	}
}

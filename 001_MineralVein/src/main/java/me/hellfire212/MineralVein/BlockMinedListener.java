package me.hellfire212.MineralVein;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Listener that turns mined ores into a placeholder block, restores them after their cooldown, and
 * keeps this state across restarts.
 */
public class BlockMinedListener implements Listener {
	
	public static int tid = 0;
	public static MineralVein plugin;
	/**
	 * Respawn time in epoch milliseconds for each location that currently shows the placeholder.
	 */
	public static Map<Location, Long> respawnMap = new HashMap<Location, Long>();
	/**
	 * Player-placed block positions, keyed with Material.AIR so that only the coordinates tell
	 * entries apart.
	 */
	public static HashMap<SBlock, Integer> originalMap = new HashMap<SBlock, Integer>();
	public final Logger logger = Logger.getLogger("Minecraft");
	
	//Constructor method
	public BlockMinedListener(MineralVein p) {
		plugin = p;
		Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
		// These loads run only after the plugin has read its config, because loadPlacedBlocks
		// checks mineOriginalOnly.
		loadActiveBlocks();
		loadPlacedBlocks();
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		if (plugin.usePermissions && !event.getPlayer().hasPermission("mineralvein.mvMiner")) {
			return;
		}
		
		Player player = event.getPlayer();
		Block block = event.getBlock();
		Material blockMaterial = block.getType();
		Location blockLocation = block.getLocation();
		String blockName = blockMaterial.toString();
		boolean silkTouch = player.getItemInHand().getEnchantments().toString().contains("SILK_TOUCH");
		// Acts only on blocks named in the cooldown config. When mineOriginalOnly is set, placed
		// blocks are skipped. With silk touch, only locked blocks take part; unlocked blocks break
		// as usual.
		if (plugin.cooldownMap.get(blockName) != null && !(plugin.mineOriginalOnly && block.hasMetadata("mvPlacedBlock")) && (block.hasMetadata("mvLockedBlock") || !silkTouch)) {
			// The tool must be rated at or above the ore. With a degrade value of 0.25,
			// Math.random() passes about 75% of the time; otherwise the block is not regenerated.
			// An ore with no degrade value never degrades, and a 0 or 1 in the config is an Integer,
			// so the value is read as a Number.
			if(isPickQuality(player.getItemInHand().getType(), blockMaterial) && (Math.random() > ((Number)(Object)plugin.degradeMap.getOrDefault(blockName, 0.0)).doubleValue())) {
				long cooldown = plugin.cooldownMap.get(blockMaterial.toString());
				// Waits one tick so the placeholder is set after the break has finished, not
				// overwritten by it.
				tid = Bukkit.getScheduler().scheduleSyncDelayedTask(
					plugin, 
					new Mineral(blockLocation, blockMaterial, player, cooldown), 
					1L);
				// Cooldown is in seconds and the scheduler counts 20 ticks per second, so 30 s
				// becomes 600 ticks.
				tid = Bukkit.getScheduler().scheduleSyncDelayedTask(
					plugin, 
					new Cooldown(blockLocation, blockMaterial), 
					cooldown * 20L);
			}
			// A locked block mined with silk touch is broken with the normal drop and then cleared
			// to air.
			if (silkTouch) {
				block.breakNaturally();
				block.setType(Material.AIR);
			}
		}

	}
	
	@EventHandler
	public void onSpentResourceMineAttempt(BlockDamageEvent event) {
		if (plugin.usePermissions && !event.getPlayer().hasPermission("mineralvein.mvMiner")) {
			return;
		}
		
		Location blockLocation = event.getBlock().getLocation();
		// Only blocks waiting to respawn answer a hit; the literal config value "false" turns the
		// message off.
		if(plugin.blockMap.containsKey(blockLocation) && !plugin.onBlockProspectMessage.equals("false")) {
			event.getPlayer().sendMessage(getCustomMessage(
				plugin.onBlockProspectMessage, 
				blockLocation,
				0L)
			);
		}
	}
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		if (plugin.usePermissions && !event.getPlayer().hasPermission("mineralvein.mvMiner")) {
			return;
		}
		
		if(plugin.mineOriginalOnly) {
			//Set block metadata that it was placed
			event.getBlock().setMetadata("mvPlacedBlock", new FixedMetadataValue(plugin, true));
			// Stored with AIR as the material so a location-only key built the same way can match
			// it later.
			originalMap.put(new SBlock(event.getBlock().getLocation(), Material.AIR), 0);
		}
	}
	
	/**
	 * Fills %b with the saved ore, %c with the cooldown in seconds and %r with the seconds left.
	 * The location must be present in both blockMap and respawnMap.
	 */
	private String getCustomMessage(String customMessage, Location blockLocation, long cooldown) {
		long currentTime = System.currentTimeMillis();
		String displayMessage = ChatColor.AQUA + "[Mineral Vein] " + ChatColor.WHITE + customMessage;
		String blockType = plugin.blockMap.get(blockLocation).toString();
		displayMessage = displayMessage.replaceAll("%b", ChatColor.GOLD + blockType + ChatColor.WHITE);
		displayMessage = displayMessage.replaceAll("%c", ChatColor.GOLD + Long.toString(cooldown) + ChatColor.WHITE);
		// Division is done on longs before rounding, so 2999 ms left shows as 2.
		displayMessage = displayMessage.replaceAll("%r", ChatColor.GOLD + Long.toString(Math.round((respawnMap.get(blockLocation) - currentTime) / 1000)) + ChatColor.WHITE);
		return displayMessage;
	}
	/**
	 * Returns false when the tool or the ore has no rating. Equal ratings pass: a stone pick (1)
	 * can mine iron ore (1).
	 */
	private boolean isPickQuality(Material pick, Material ore) {
		int pickQ = -1;
		int oreQ = -1;
		if (plugin.pickQualityMap.get(pick) != null) {
			pickQ = plugin.pickQualityMap.get(pick);
		}
		if (plugin.oreQualityMap.get(ore) != null) {
			oreQ = plugin.oreQualityMap.get(ore);
		}
		if (pickQ == -1 || oreQ == -1){
			return false;
		}
		else {
			if (plugin.pickQualityMap.get(pick) >= plugin.oreQualityMap.get(ore))
				return true;
			else
				return false;
		}
	}
	
	public class Mineral implements Runnable {
		private Location blockLocation;
		private Material blockMaterial;
		private Player player;
		private long cooldown;
		
		public Mineral(Location blockLoc, Material blockMat, Player p, long cd) {
			blockLocation = blockLoc;
			blockMaterial = blockMat;
			player = p;
			cooldown = cd;
		}
		
		/**
		 * The maps are filled before the message is sent, because getCustomMessage reads both of
		 * them.
		 */
		public void run() {
			//Set block material to placeholder and add the location to the blockMap
			plugin.blockMap.put(blockLocation, blockMaterial);
			//Add the location to the respawnMap along with the respawn time
			respawnMap.put(blockLocation, System.currentTimeMillis() + (cooldown * 1000));
			if (!plugin.onBlockBreakMessage.equals("false")){
				player.sendMessage(getCustomMessage(
						plugin.onBlockBreakMessage, 
						blockLocation, 
						cooldown)
				);
			}
			blockLocation.getBlock().setType(plugin.placeholderBlock);
		}
	}
	public class Cooldown implements Runnable {
		private Location blockLocation;
		private Material blockMaterial;
		
		public Cooldown(Location blockLoc, Material blockMat) {
			blockLocation = blockLoc;
			blockMaterial = blockMat;
		}
		public void run() {
			// Puts back the original material and ends the respawn state for this location.
			blockLocation.getBlock().setType(blockMaterial);
			plugin.blockMap.remove(blockLocation);
			respawnMap.remove(blockLocation);
		}
	}
	
	private void saveActiveBlocks() {
		//If respawnMap is not empty, then save it to memory
		if(!respawnMap.isEmpty()) {
			logger.info("[MineralVein] Saving active blocks to memory...");
			long currentTime = System.currentTimeMillis();
			Set<Location> respawnKeys = respawnMap.keySet();
			Iterator<Location> respawnItr = respawnKeys.iterator();
			Location respawnLocation;
			long respawnTime;
			int newSpawnTime;
			HashMap<SBlock, Integer> newSpawnMap = new HashMap<SBlock, Integer>();
			SBlock newSpawnBlock;
			while(respawnItr.hasNext()) {
				respawnLocation = respawnItr.next();
				respawnTime = respawnMap.get(respawnLocation);
				newSpawnBlock = new SBlock(respawnLocation, plugin.blockMap.get(respawnLocation));
				// Remaining time is rounded up to whole seconds: 4500 ms is saved as 5. It can be
				// negative if the respawn is overdue.
				newSpawnTime = (int)Math.ceil((respawnTime - currentTime) / 1000.0);
				newSpawnMap.put(newSpawnBlock, newSpawnTime);
			}
			plugin.saveHashMap(newSpawnMap, "plugins/MineralVein/activeBlocks.bin");
		} else {
			// An empty map is written too, so that ores grown back since the last save are not
			// reset at the next start.
			plugin.saveHashMap(new HashMap<SBlock, Integer>(), "plugins/MineralVein/activeBlocks.bin");
		}
	}
	public void loadActiveBlocks() {
		//Check if "activeBlocks.bin" exists
		File activeBlocks = new File("plugins/MineralVein/activeBlocks.bin");
		if (activeBlocks.exists()) {
			//Load the save file into memory
			logger.info("[MineralVein] Loading active blocks from memory...");
			HashMap<SBlock, Integer> activeMap = plugin.loadHashMap("plugins/MineralVein/activeBlocks.bin");
			Set<SBlock> keys = activeMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			SBlock currentBlock;
			Location blockLocation;
			Material blockMaterial;
			long cooldown;
			while(itr.hasNext()) {
				//Retrieve currentBlock, convert to Location, retrieve blockMaterial, get cooldown value
				currentBlock = itr.next();
				// Saved coordinates are placed in the world they were saved from.
				blockLocation = Bukkit.getWorld(currentBlock.getWorld()).getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				blockMaterial = Material.getMaterial(currentBlock.getMaterial());
				cooldown = activeMap.get(currentBlock);
				plugin.blockMap.put(blockLocation, blockMaterial);
				// Each respawn is rescheduled for the full saved number of seconds, counted from
				// this load.
				respawnMap.put(blockLocation, System.currentTimeMillis() + (cooldown * 1000));
				Bukkit.getScheduler().scheduleSyncDelayedTask(
						plugin, 
						new Cooldown(blockLocation, blockMaterial), 
						cooldown * 20L);
			}
		}
	}
	
	private void savePlacedBlocks() {
		if (plugin.mineOriginalOnly && !originalMap.isEmpty()) {
			logger.info("[MineralVein] Saving placed blocks to memory...");
			//Save unique blocks to memory
			plugin.saveHashMap(originalMap, "plugins/MineralVein/originalBlocks.bin");
		}
	}
	private void loadPlacedBlocks() {
		if (plugin.mineOriginalOnly) {
			//Check if "originalBlocks.bin" exists
			File originalBlocks = new File("plugins/MineralVein/originalBlocks.bin");
			if (originalBlocks.exists()) {
				//Load the save file into memory
				logger.info("[MineralVein] Loading placed blocks from memory...");
				HashMap<SBlock, Integer> loadedMap = plugin.loadHashMap("plugins/MineralVein/originalBlocks.bin");
				Set<SBlock> keys = loadedMap.keySet();
				//Keep the loaded blocks so they are saved again on shutdown
				originalMap.putAll(loadedMap);
				Iterator<SBlock> itr = keys.iterator();
				SBlock currentBlock;
				Location blockLocation;
				while(itr.hasNext()) {
					currentBlock = itr.next();
					blockLocation = Bukkit.getWorld(currentBlock.getWorld()).getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
					// Metadata is not persisted by the server, so it is added again on every
					// start.
					blockLocation.getBlock().setMetadata("mvPlacedBlock", new FixedMetadataValue(plugin, true));
				}
			}
		}
	}
	
	/**
	 * Called from the plugin's onDisable so the pending state is saved before shutdown.
	 */
	public void cleanup() {
		saveActiveBlocks();
		savePlacedBlocks();
	}
	
}

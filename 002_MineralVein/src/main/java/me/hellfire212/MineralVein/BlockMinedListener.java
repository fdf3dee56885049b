package me.hellfire212.MineralVein;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * This listens for break, damage and place events to run the vein cooldown, and keeps the active,
 * placed, locked and region stores on disk under plugins/MineralVein/bin.
 */
public class BlockMinedListener implements Listener {
	
	/**
	 * This holds only the id of the most recently scheduled task. Every schedule call overwrites
	 * it.
	 */
	public static int tid=0;
	
	//Initialize the Logger
	public final Logger logger = Logger.getLogger("Minecraft");
	
	//Reference to the broad scoped plugin variable
	public static MineralVein plugin;
	
	//A map for storing active ore blocks that have not yet respawned and their respawn times
	public static ConcurrentHashMap<Location, Long> respawnMap = new ConcurrentHashMap<Location, Long>();
	
	//A map for storing placed blocks (will be used in mineOriginalOnly config)
	public static ConcurrentHashMap<SBlock, Integer> placedMap = new ConcurrentHashMap<SBlock, Integer>();
	
	/**
	 * Registering, creating the bin folder, migrating old files and loading all happen here, so
	 * the stores are filled before the first event is handled.
	 */
	public BlockMinedListener(MineralVein instance) {
		super();
		//Show we're initiating the listener
		logger.info(MineralVein.pluginName + " Initiating event listener...");
		//Set the plugin reference for the broad scope
		plugin = instance;
		//Actually attach the listener to the server
	    Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
	    //Create the bin folder if it doesn't exist
	    File bin = new File("plugins/MineralVein/bin");
	    if(!bin.exists()) {
	    	if(bin.mkdir()) {
	    		logger.info(MineralVein.pluginName + " Creating \"bin\" folder...");
	    	}
	    	else {
	    		logger.info("[ERROR] Failed to create \"bin\" folder...");
	    	}
	    }
	    //First of all, update plugin files if necessary
	    updateBinFiles();
	    //And load the saved config files
	    loadActiveBlocks();
	    loadPlacedBlocks();
	    loadLockedBlocks();
	    loadRegions();
	}
	
	//onBlockBreak event handler code, ran when a player breaks a block
	@EventHandler(priority=EventPriority.NORMAL, ignoreCancelled=true)
	public void onBlockBreak(BlockBreakEvent event) {
	
		//Check if permissions are required
		if(MineralVein.usePermissions) {
			//Check if the player has permission for mining veins
			if(!event.getPlayer().hasPermission("mineralvein.mvMiner")) {
				//Player doesn't have permission, cancel here
				return;
			}
		}
		
		//If regions are being used, make sure this block is in the list of regions
		if(MineralVein.useRegions) {
			// When regions are on, breaks outside every region are left entirely to the server.
			if(!MineralVein.regionSet.containsBlock(event.getBlock())) {
				//No region containing this block has been found, cancel here
				return;
			}
		}
		
		//Initialize the block being broke, the blocks location, and the player
		Block block = event.getBlock();
		Player player = event.getPlayer();
		//And the material type and location of the block so we don't have to keep calling methods
		Material blockMaterial = block.getType();
		Location blockLocation = block.getLocation();
		String blockName = blockMaterial.toString();
		//Next, check if the player's tool is enchanted
		String enchantments = player.getItemInHand().getEnchantments().toString();
		boolean silkTouch = false;
    	// Silk touch is detected by the enchantment name in the string form of the held item's
    	// enchantment map.
    	if(enchantments.contains("SILK_TOUCH")) {
    		silkTouch = true;
    	}
		
		//Next, determine if the block can be mined at all
		if(MineralVein.cooldownMap.get(blockName) != null) {
			//It's on the cooldown map, but is it being mined outside a locked mine? If so, break the metadata, but don't do anything with the cooldown stuff
			if(MineralVein.mineOriginalOnly && block.hasMetadata("mvPlacedBlock")) {
				//Block was placed, so remove the metadata tag
				block.removeMetadata("mvPlacedBlock", plugin);
				placedMap.remove(new SBlock(block.getLocation(), Material.AIR));
			}
			//Otherwise, it's natural, so perform cooldown stuff if it's not mined by a player with silk touch, or if it is, check to see if it was naturally generated
			else if(block.hasMetadata("mvLockedBlock") || !silkTouch) {
				//If it is silkTouch, naturally generated block, break it
				if(silkTouch) {
					// With silk touch on a locked block, the block is broken here so it drops its
					// normal items and not the silk-touch item.
					block.breakNaturally();
				}
				//Now, determine whether or not the block is going to degrade into the placeholderBlock
				//A 0 or 1 that the config check lets through is an Integer, so the value is read as a Number
				if(Math.random() > ((Number)(Object)MineralVein.degradeMap.get(blockName)).doubleValue()) {
					//Block was given a successful degrade roll, now do the cooldown stuff
					//Get the block's cooldown time in seconds
					long cooldown = MineralVein.cooldownMap.get(blockMaterial.toString());
					//Now, instantly change the block type to the minimal placeholder
					tid = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Mineral(blockLocation, blockMaterial, player, cooldown), 1);
					//Kick off the cooldown timer, and allow it to change block type after the cooldown time has elapsed
					tid = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Cooldown(blockLocation, blockMaterial), (cooldown*20));
				}
			}
		}
	}
	
	//onSpentResourceMineAttempt event handler, ran when a player starts mining a block
	@EventHandler(priority=EventPriority.LOW)
	public void onSpentResourceMineAttempt(BlockDamageEvent event) {
		
		// This handler has no region check, so prospect messages are sent for any tracked block.
		if(MineralVein.usePermissions) {
			//Check if the player has permission for mining veins
			if(!event.getPlayer().hasPermission("mineralvein.mvMiner")) {
				//Player doesn't have permission, cancel here
				return;
			}
		}
		
		//Grab the location of the block mining is being attempted on
		Location blockLocation = event.getBlock().getLocation();
		//Check if the blockMap has that block in place
		if(MineralVein.blockMap.containsKey(blockLocation)) {
			// The literal config value "false" turns the prospect message off. Any other text is
			// sent with %b, %c and %r filled in.
			if(!MineralVein.onBlockProspectMessage.equals("false")) {
				//Send a custom prospect message to the player if any is set
				event.getPlayer().sendMessage(getCustomMessage(MineralVein.onBlockProspectMessage, blockLocation, 0));
			}
		}
	}
	
	//Event handler code, ran when a player places a block
	@EventHandler(priority=EventPriority.LOW)
	public void onBlockPlace(BlockPlaceEvent event) {
		if(MineralVein.usePermissions) {
			//Check if the player has permission for mining veins
			if(!event.getPlayer().hasPermission("mineralvein.mvMiner")) {
				//Player doesn't have permission, cancel here
				return;
			}
		}
		
		//If regions are being used, make sure this block is in the list of regions
		if(MineralVein.useRegions) {
			// When regions are on, placements outside every region are not tracked.
			if(!MineralVein.regionSet.containsBlock(event.getBlock())) {
				//No region containing this block has been found, cancel here
				return;
			}
		}
		
		//Check that mineOriginalOnly is true
		if(MineralVein.mineOriginalOnly) {
			//Add block metadata to indicate that this has been placed and setup the taskID for a task to save the placedMap to memory, just in case
			event.getBlock().setMetadata("mvPlacedBlock",  new FixedMetadataValue(plugin, true));
			//Also, add it to the hashmap, it's easier to keep track of later on that way
			placedMap.put(new SBlock(event.getBlock().getLocation(), Material.AIR), 0);
			// The placed-block store is saved off the main thread after each placement, so a crash
			// loses at most the latest placements.
			tid = Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, new PlacedBlockManager());
		}
	}
	
	//Builds a customized message for the player
	private String getCustomMessage(String customMessage, Location blockLocation, long cooldown) {
		//Store the current time in milliseconds
		long currentTime = System.currentTimeMillis();
		//Store some variables so we don't have to call methods more than once
		String displayMessage = ChatColor.AQUA+MineralVein.pluginName+" "+ChatColor.WHITE+customMessage;
		// Precondition: blockLocation must be in blockMap and respawnMap. The prospect handler
		// checks blockMap first, and Mineral fills both maps before calling this.
		String blockType = MineralVein.blockMap.get(blockLocation).toString();
		//Replace the placeholders
		displayMessage = displayMessage.replaceAll("%b", ChatColor.GOLD+blockType+ChatColor.WHITE);//Block type
		displayMessage = displayMessage.replaceAll("%c", ChatColor.GOLD+Long.toString(cooldown)+ChatColor.WHITE);//Cooldown time
		// This shows the seconds left until respawn. For example, a respawn time 42000 ms ahead
		// shows 42.
		displayMessage = displayMessage.replaceAll("%r", ChatColor.GOLD+Long.toString(Math.round((respawnMap.get(blockLocation)-currentTime)/1000))+ChatColor.WHITE);//Rounded respawn time
		//Return the finished message
		return displayMessage;
	}
	
	//Contains code for the cooldown mechanic, as well as adding a block to the list of active ore blocks when it's broken
	private class Mineral implements Runnable {
	
		private Location blockLocation;
		private Material blockMaterial;
		private Player player;
		private long cooldown;
	
		/**
		 * The breaking player is kept so the break message can be sent once the task runs.
		 */
		public Mineral(Location blockLoc, Material blockMat, Player breaker, long delay) {
			//Just set some basic information about this block, so we can add it to the active block map, change it's type, etc. later
			this.blockLocation = blockLoc;
			this.blockMaterial = blockMat;
			this.player = breaker;
			this.cooldown = delay;
		}
	
		public void run() {
			//Add block to blockMap
			MineralVein.blockMap.put(blockLocation, blockMaterial);
			//Set the respawnTime in the respawnMap, so we can print respawn times to the player on prospect
			respawnMap.put(blockLocation, System.currentTimeMillis()+(cooldown*1000));
			//Add task to save the respawnMap to memory, just in case
			tid = Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, new ActiveBlockManager());
			// The literal config value "false" turns the break message off.
			if(!MineralVein.onBlockBreakMessage.equals("false")) {
				//Send a customized message to the player as well
				player.sendMessage(getCustomMessage(MineralVein.onBlockBreakMessage, blockLocation, cooldown));
			}
			//The block has been added to it's proper tables. Now, change the type
			blockLocation.getBlock().setType(MineralVein.placeholderBlock);
		}
	}
	
	//Contains code for returning the block type after the cooldown time has elapsed
	private class Cooldown implements Runnable {
	
		private Location blockLocation;
		private Material blockMaterial;

		public Cooldown(Location blockLoc, Material blockMat) {
			//Just get basic information about the block and instantiate the object
			this.blockLocation = blockLoc;
			this.blockMaterial = blockMat;
		}
	
		/**
		 * The material is restored before the map entries are removed. Until this task runs, the
		 * location counts as spent for prospecting.
		 */
		public void run() {
			//Put the block material back
			blockLocation.getBlock().setType(blockMaterial);
			//Remove the block from the activeBlocks map
			MineralVein.blockMap.remove(blockLocation);
			respawnMap.remove(blockLocation);
		}
	}
	
	//Task that saves the active blocks table in the case of a forced downreload or server crash
	public class ActiveBlockManager implements Runnable {
		
		public void run() {
			//Save the active blocks map to memory, just in case we lose the server rather abruptly
			saveActiveBlocks();
		}
	}
	
	//Task that saves the placed blocks table in case of a forced downreload or server crash
	public class PlacedBlockManager implements Runnable {
		
		public void run() {
			//Save the placed blocks map to memory, just in case we lose the server rather abruptly
			savePlacedBlocks();
		}
	}
	
	//Saves the active blocks to file
	private void saveActiveBlocks() {
		//First, check to see if the respawnMap isn't empty
		if(!respawnMap.isEmpty()) {
			//Instantiate currentTime
			long currentTime = System.currentTimeMillis();
			//Now get an iterator of all the keys in respawnMap
			Set<Location> respawnKeys = respawnMap.keySet();
			Iterator<Location> respawnItr = respawnKeys.iterator();
			//Create a new concurrentHashMap with the refitted active block map with current seconds left till respawn rather than timestamps
			ConcurrentHashMap<SBlock, Integer> newSpawnMap = new ConcurrentHashMap<SBlock, Integer>();
			//Now loop through and populate a new map of blocks
			while(respawnItr.hasNext()) {
				Location respawnLocation =  respawnItr.next();
				long respawnTime = respawnMap.get(respawnLocation);
				//Create a new SBlock
				SBlock newSpawnBlock = new SBlock(respawnLocation, MineralVein.blockMap.get(respawnLocation));
				//Convert the respawn timestamp to the number of seconds left
				int newSpawnTime = (int)Math.ceil((respawnTime-currentTime)/1000.0);
				newSpawnMap.put(newSpawnBlock, newSpawnTime);
			}
			MineralVein.saveHashMap(newSpawnMap, "plugins/MineralVein/bin/activeBlocks.bin");
		}
		//An empty map is saved too, so that ores grown back since the last save are not reset at the next start
		else {
			MineralVein.saveHashMap(new ConcurrentHashMap<SBlock, Integer>(), "plugins/MineralVein/bin/activeBlocks.bin");
		}
	}
	
	//Run when the plugin is starting up, used to add any saved activeBlocks to the map if they exist and reinstate a cooldown on them
	@SuppressWarnings("unchecked")
	private void loadActiveBlocks() {
		File activeBlocks = new File("plugins/MineralVein/bin/activeBlocks.bin");
		if(activeBlocks.exists()) {
			logger.info(MineralVein.pluginName + " Loading active blocks from memory...");
			ConcurrentHashMap<SBlock, Integer> activeMap = MineralVein.loadHashMap("plugins/MineralVein/bin/activeBlocks.bin");
			//Retreive an iterator to access the SBlocks stored in the map
			Set<SBlock> keys = activeMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			//Loop through the saved blocks and put them back in the proper tables with a schedule task
			while(itr.hasNext()) {
				SBlock currentBlock = itr.next();
				//Get the world this block resides in
				World blockWorld = Bukkit.getWorld(currentBlock.getWorld());
				//Now retreive the block itself that was stored
				Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				//Rebuild the material for this block
				Material blockMaterial = Material.getMaterial(currentBlock.getMaterial());
				//Rebuild the cooldown time
				long cooldown = activeMap.get(currentBlock) > 0 ? activeMap.get(currentBlock) : 0;
				//Now, add these blocks back to the necessary tables and schedule a task to return them to their natural state
				MineralVein.blockMap.put(blockLocation, blockMaterial);
				respawnMap.put(blockLocation, System.currentTimeMillis()+(cooldown*1000));
				// The placeholder is set again here so the block stays unavailable for the rest of
				// its saved cooldown after a restart.
				blockLocation.getBlock().setType(MineralVein.placeholderBlock);
				//The returned task id isn't needed here
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Cooldown(blockLocation, blockMaterial), (cooldown*20));
			}
		}
	}
	
	private void savePlacedBlocks() {
		//If mineOriginalOnly is enabled, save the list, even an empty one
		if(MineralVein.mineOriginalOnly) {
			MineralVein.saveHashMap(placedMap, "plugins/MineralVein/bin/placedBlocks.bin");
		}
	}
	
	//Flags the saved placed blocks with metadata
	@SuppressWarnings("unchecked")
	private void loadPlacedBlocks() {
		if(MineralVein.mineOriginalOnly) {
			File placedBlocks = new File("plugins/MineralVein/bin/placedBlocks.bin");
			if(placedBlocks.exists()) {
				logger.info(MineralVein.pluginName + " Loading placed blocks from memory...");
				// Each saved location gets the mvPlacedBlock flag, because metadata does not survive a
				// restart.
				ConcurrentHashMap<SBlock, Integer> loadedMap = MineralVein.loadHashMap("plugins/MineralVein/bin/placedBlocks.bin");
				//Keep the loaded blocks so they are saved again on shutdown
				placedMap.putAll(loadedMap);
				//Retreive an iterator to access the SBlocks stored in the map
				Set<SBlock> keys = loadedMap.keySet();
				Iterator<SBlock> itr = keys.iterator();
				//Loop through the saved blocks and flag them with metadata
				while(itr.hasNext()) {
					SBlock currentBlock = itr.next();
					//Get the world this block resides in
					World blockWorld = Bukkit.getWorld(currentBlock.getWorld());
					//Now retreive the block itself that was stored
					Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
					//Now construct the metadata flag
					blockLocation.getBlock().setMetadata("mvPlacedBlock", new FixedMetadataValue(plugin, true));
				}
			}
		}
	}
	
	public void saveLockedBlocks() {
		//Save the lock list, even an empty one, so that unlocked blocks stay unlocked
		MineralVein.saveHashMap(MineralVein.lockedMap, "plugins/MineralVein/bin/lockedBlocks.bin");
	}
	
	//Flags the saved locked blocks with metadata
	@SuppressWarnings("unchecked")
	private void loadLockedBlocks() {
		File lockedBlocks = new File("plugins/MineralVein/bin/lockedBlocks.bin");
		if(lockedBlocks.exists()) {
			logger.info(MineralVein.pluginName + " Loading locked blocks from memory...");
			// Each saved location gets the mvLockedBlock flag again after startup.
			ConcurrentHashMap<SBlock, Integer> lockedMap = MineralVein.loadHashMap("plugins/MineralVein/bin/lockedBlocks.bin");
			//Keep the loaded blocks so they are saved again on shutdown
			MineralVein.lockedMap.putAll(lockedMap);
			//Retreive an iterator to access the SBlocks stored in the map
			Set<SBlock> keys = lockedMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			//Loop through the saved blocks and flag them with metadata
			while(itr.hasNext()) {
				SBlock currentBlock = itr.next();
				//Get the world this block resides in
				World blockWorld = Bukkit.getWorld(currentBlock.getWorld());
				//Now retreive the block itself that was stored
				Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				//Now construct the metadata flag
				blockLocation.getBlock().setMetadata("mvLockedBlock", new FixedMetadataValue(plugin, true));
			}
		}
	}
	
	//Save the current regions to disk
	public void saveRegions() {
		//An empty set is saved too, so that removed regions and points stay removed
		MineralVein.saveRegionSet(MineralVein.regionSet, "plugins/MineralVein/bin/regions.bin");
	}
	
	//Load the saved regions from disk
	public void loadRegions() {
		File regions = new File("plugins/MineralVein/bin/regions.bin");
		if(regions.exists()) {
			logger.info(MineralVein.pluginName + " Loading regions from memory...");
			// This replaces the current region set entirely with the saved one.
			MineralVein.regionSet = MineralVein.loadRegionSet("plugins/MineralVein/bin/regions.bin");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void updateBinFiles() {
		//Update the lockedBlocks.bin file
		File lockedBlocks = new File("plugins/MineralVein/lockedBlocks.bin");
		File newLockedBlocks = new File("plugins/MineralVein/bin/lockedBlocks.bin");
		// Migration runs only when the old file exists and the new one does not, so it happens
		// once. After that, the bin file takes over.
		if(lockedBlocks.exists() && !newLockedBlocks.exists()) {
			MineralVein.logger.info("[UPDATE] Moving and upgrading lockedBlocks.bin");
			ConcurrentHashMap<SBlock, Integer> lockedMap = MineralVein.loadHashMap("plugins/MineralVein/lockedBlocks.bin");
			//Retreive an iterator to access the SBlocks stored in the map
			Set<SBlock> keys = lockedMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			//Loop through the saved blocks and flag them with metadata
			while(itr.hasNext()) {
				SBlock currentBlock = itr.next();
				//Default to the first world
				World blockWorld = Bukkit.getWorlds().get(0);
				//Now retreive the block itself that was stored
				Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				//Now construct the metadata flag
				blockLocation.getBlock().setMetadata("mvLockedBlock", new FixedMetadataValue(plugin, true));
				//Keep it, now with its world, for the save below
				MineralVein.lockedMap.put(new SBlock(blockLocation, Material.AIR), 0);
			}
			MineralVein.saveHashMap(MineralVein.lockedMap, "plugins/MineralVein/bin/lockedBlocks.bin");
		}
		//Now update the originalBlocks.bin file (now placedBlocks.bin)
		File placedBlocks = new File("plugins/MineralVein/originalBlocks.bin");
		File newPlacedBlocks = new File("plugins/MineralVein/bin/placedBlocks.bin");
		if(placedBlocks.exists() && !newPlacedBlocks.exists()) {
			MineralVein.logger.info("[UPDATE] Moving and upgrading originalBlocks.bin");
			ConcurrentHashMap<SBlock, Integer> loadedMap = MineralVein.loadHashMap("plugins/MineralVein/originalBlocks.bin");
			//Retreive an iterator to access the SBlocks stored in the map
			Set<SBlock> keys = loadedMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			//Loop through the saved blocks and flag them with metadata
			while(itr.hasNext()) {
				SBlock currentBlock = itr.next();
				//Default to the first world
				World blockWorld = Bukkit.getWorlds().get(0);
				//Now retreive the block itself that was stored
				Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				//Now construct the metadata flag
				blockLocation.getBlock().setMetadata("mvPlacedBlock", new FixedMetadataValue(plugin, true));
				//Keep it, now with its world, for the save below
				placedMap.put(new SBlock(blockLocation, Material.AIR), 0);
			}
			MineralVein.saveHashMap(placedMap, "plugins/MineralVein/bin/placedBlocks.bin");
		}
		//And finally, activeBlocks.bin
		File activeBlocks = new File("plugins/MineralVein/activeBlocks.bin");
		File newActiveBlocks = new File("plugins/MineralVein/bin/activeBlocks.bin");
		if(activeBlocks.exists() && !newActiveBlocks.exists()) {
			MineralVein.logger.info("[UPDATE] Moving and upgrading activeBlocks.bin");
			ConcurrentHashMap<SBlock, Integer> activeMap = MineralVein.loadHashMap("plugins/MineralVein/activeBlocks.bin");
			//Retreive an iterator to access the SBlocks stored in the map
			Set<SBlock> keys = activeMap.keySet();
			Iterator<SBlock> itr = keys.iterator();
			//Loop through the saved blocks and put them back in the proper tables with a schedule task
			while(itr.hasNext()) {
				SBlock currentBlock = itr.next();
				//Default to the first world
				World blockWorld = Bukkit.getWorlds().get(0);
				//Now retreive the block itself that was stored
				Location blockLocation = blockWorld.getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				//Rebuild the material for this block
				Material blockMaterial = Material.getMaterial(currentBlock.getMaterial());
				//Rebuild the cooldown time
				long cooldown = activeMap.get(currentBlock) > 0 ? activeMap.get(currentBlock) : 0;
				//Now, add these blocks back to the necessary tables and schedule a task to return them to their natural state
				MineralVein.blockMap.put(blockLocation, blockMaterial);
				// Migrated active blocks get the same cooldown rebuild as loadActiveBlocks, except
				// the block type is left as it is here.
				respawnMap.put(blockLocation, System.currentTimeMillis()+(cooldown*1000));
				//We don't care what this returns because we're firing and forgetting here
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Cooldown(blockLocation, blockMaterial), (cooldown*20));
			}
			//Write the upgraded active blocks to the new file
			saveActiveBlocks();
		}
	}
	
	/**
	 * The active and placed stores are written even when empty, so that a file from an earlier
	 * save does not come back; the locked blocks and regions are written after each change.
	 */
	public void cleanup() {
		if(!respawnMap.isEmpty()) {
			logger.info(MineralVein.pluginName + " Saving active blocks to memory...");
		}
		saveActiveBlocks();
		if(MineralVein.mineOriginalOnly) {
			if(!placedMap.isEmpty()) {
				logger.info(MineralVein.pluginName + " Saving placed blocks to memory...");
			}
			savePlacedBlocks();
		}
		if(!MineralVein.lockedMap.isEmpty()) {
			logger.info(MineralVein.pluginName + " Saving locked blocks to memory...");
			saveLockedBlocks();
		}
		if(!MineralVein.regionSet.isEmpty()) {
			logger.info(MineralVein.pluginName + " Saving regions to memory...");
			saveRegions();
		}
	}
	
}//End BlockMinedListener

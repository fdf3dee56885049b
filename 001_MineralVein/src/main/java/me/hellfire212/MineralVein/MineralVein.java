package me.hellfire212.MineralVein;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point; holds the config-derived state shared with the listener through static
 * fields.
 */
public class MineralVein extends JavaPlugin {
	
	public static MineralVein plugin;
	public static Map<Location, Material> blockMap = new HashMap<Location, Material>();
	public static Map<String, Integer> cooldownMap = new HashMap<String, Integer>();
	public static Map<String, Double> degradeMap = new HashMap<String, Double>();
	public static HashMap<SBlock, Integer> lockedMap = new HashMap<SBlock, Integer>();
	public static Material placeholderBlock;
	public static String onBlockBreakMessage;
	public static String onBlockProspectMessage;
	public static boolean mineOriginalOnly;
	public static boolean usePermissions;
	public static BlockMinedListener mineralVein;
	public final Logger logger = Logger.getLogger("Minecraft");
	
	//Pick quality: Higher the number, the better the pick
	public static final Map<Material, Integer> pickQualityMap;
	static {
	    Map<Material, Integer> pickMap = new HashMap<Material, Integer>();
		// Gold counts as the lowest tier, equal to wood.
		pickMap.put(Material.WOOD_PICKAXE, 0);
		pickMap.put(Material.GOLD_PICKAXE, 0);
		pickMap.put(Material.STONE_PICKAXE, 1);
		pickMap.put(Material.IRON_PICKAXE, 2);
		pickMap.put(Material.DIAMOND_PICKAXE, 3);
	    pickQualityMap = Collections.unmodifiableMap(pickMap);
	}
	
	//Ore quality: Basically the hardness of the block
	public static final Map<Material, Integer> oreQualityMap;
	static {
	    Map<Material, Integer> oreMap = new HashMap<Material, Integer>();
	    oreMap.put(Material.CLAY_BRICK, 0);
	    oreMap.put(Material.GLOWSTONE, 0);
		oreMap.put(Material.COBBLESTONE, 0);
		oreMap.put(Material.MOSSY_COBBLESTONE, 0);
		oreMap.put(Material.SANDSTONE, 0);
		oreMap.put(Material.STONE, 0);
		oreMap.put(Material.COAL_ORE, 0);
		oreMap.put(Material.LAPIS_ORE, 1);
		oreMap.put(Material.IRON_ORE, 1);
		oreMap.put(Material.REDSTONE_ORE, 2);
		oreMap.put(Material.GLOWING_REDSTONE_ORE, 2);
		oreMap.put(Material.GOLD_ORE, 2);
		oreMap.put(Material.DIAMOND_ORE, 2);
		oreMap.put(Material.OBSIDIAN, 3);
	    oreQualityMap = Collections.unmodifiableMap(oreMap);
	}
	
	@Override
	public void onDisable() {
		logger.info("[MineralVein] Saving locked blocks to memory...");
		//Save the locked block list to memory to survive server restarts
		saveLockedBlocks();
		// Locked blocks are saved first, then the listener saves respawn and placed-block state.
		mineralVein.cleanup();
	}
	
	@Override
	public void onEnable() {
		plugin = this;
		
		//Load the configuration
		loadConfiguration();
		
		//Populate configuration maps and default Block variable
		logger.info("[MineralVein] Retrieving configuration values...");
		// Config values must be read before the listener is built, because its constructor uses
		// mineOriginalOnly.
		getConfigValues();
		
		logger.info("[MineralVein] Loading locked blocks from memory...");
		// Locked metadata is restored before the listener starts taking events.
		loadLockedBlocks();
		
		//Initialize event listener
		logger.info("[MineralVein] Initiating event listener...");
		mineralVein = new BlockMinedListener(this);
		
	}
	
	private void getConfigValues(){
		//Build the mining configuration map from the config.yml
		buildCooldownMap();
		buildDegradeMap();
		//Get the placeholder block from the config.yml
		getPlaceholderBlock();
		//Should we allow placed blocks to remain
		getMineOriginalOnly();
		//Should we use permissions plugins
		getUsePermissions();
		//Get all of the custom messages
		getCustomMessages();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Only a player can use the commands; the console and command blocks get nothing.
		if (sender instanceof Player) {
			handleCommand((Player) sender, commandLabel, args);
		}
		
		// The command is handled, so Bukkit does not show its usage text.
		return true;
	}

	public void handleCommand(Player player, String command, String[] args) {
		// With permissions enabled, mineralvein.mvAdmin is required; otherwise, operator status
		// is.
		if(usePermissions) {
			if (!player.hasPermission("mineralvein.mvAdmin")) {
				return;
			}
		} else {
			if (!player.isOp()) {
				return;
			}
		}
		if(command.equalsIgnoreCase("mineralvein") || command.equalsIgnoreCase("mv")) {
			if(args.length == 0) {
				player.sendMessage(ChatColor.AQUA + "[Mineral Vein] - Command List");
				player.sendMessage(ChatColor.AQUA + "/mv " + ChatColor.WHITE + "- Displays the list of commands for MineralVein.");
				player.sendMessage(ChatColor.AQUA + "/mv lock " + ChatColor.WHITE + "- " + ChatColor.RED + 
									"Locks" + ChatColor.WHITE + " / " + ChatColor.GREEN + "unlocks" + ChatColor.WHITE + " a block " + 
									ChatColor.RED + "preventing" + ChatColor.WHITE + " / ");
				player.sendMessage("  " + ChatColor.GREEN + "allowing" + ChatColor.WHITE + " silk touch mining.");
			}
			else if(args.length == 1) {
				if(args[0].equalsIgnoreCase("lock")) {
					setLockedBlock(player);
				} else {
					player.sendMessage(ChatColor.AQUA + "[Mineral Vein] " + ChatColor.RED + "'" + args[0] + "' is an unknown command. Type '/mv'");
					player.sendMessage(ChatColor.RED + "  for help.");
				}
			} else {
				player.sendMessage(ChatColor.AQUA + "[Mineral Vein] " + ChatColor.RED + "'" + args[0] + "' has unknown parameters. Type '/mv'");
				player.sendMessage(ChatColor.RED + "  for help.");
			}
		}
	}
	
	private void setLockedBlock(Player player) {
		//Determine details of target block
		Block targetBlock = player.getTargetBlock(null, 64);
		if (targetBlock.hasMetadata("mvLockedBlock")) {
			//Remove metadata to unlock block and remove it from the locked map
			lockedMap.remove(new SBlock(targetBlock.getLocation(), Material.AIR));
			targetBlock.removeMetadata("mvLockedBlock", plugin);
			player.sendMessage(ChatColor.AQUA + "[Mineral Vein] " + ChatColor.WHITE + "This block is now " + ChatColor.GREEN + "unlocked" + ChatColor.WHITE + ".");
		} else {
			//Set metadata for locked block and add it to the locked map
			lockedMap.put(new SBlock(targetBlock.getLocation(), Material.AIR), 0);
			targetBlock.setMetadata("mvLockedBlock", new FixedMetadataValue(plugin, true));
			player.sendMessage(ChatColor.AQUA + "[Mineral Vein] " + ChatColor.WHITE + "This block is now " + ChatColor.RED + "locked" + ChatColor.WHITE + ".");
		}
	}
	
	private void saveLockedBlocks() {
		// An empty map is written too, so that blocks unlocked since the last save stay unlocked.
		saveHashMap(lockedMap, "plugins/MineralVein/lockedBlocks.bin");
	}
	private void loadLockedBlocks() {
		//Check if "lockedBlocks.bin" exists
		File lockedBlocks = new File("plugins/MineralVein/lockedBlocks.bin");
		if (lockedBlocks.exists()) {
			//Load the save file into memory
			HashMap<SBlock, Integer> loadedMap = loadHashMap("plugins/MineralVein/lockedBlocks.bin");
			Set<SBlock> keys = loadedMap.keySet();
			//Keep the loaded blocks so they are saved again on shutdown
			lockedMap.putAll(loadedMap);
			Iterator<SBlock> itr = keys.iterator();
			SBlock currentBlock;
			Location blockLocation;
			while(itr.hasNext()) {
				currentBlock = itr.next();
				blockLocation = Bukkit.getWorld(currentBlock.getWorld()).getBlockAt(currentBlock.getX(), currentBlock.getY(), currentBlock.getZ()).getLocation();
				blockLocation.getBlock().setMetadata("mvLockedBlock", new FixedMetadataValue(plugin, true));
			}
		}
	}
	
	private void buildCooldownMap() {
		//Populate the Map with configuration data
		String cooldownPath = "MineralVein.Cooldowns";
		List<Map<?,?>> nextCooldown = getConfig().getMapList(cooldownPath);
		//For each element in the list, a new Map is returned
		Iterator<Map<?,?>> itr = nextCooldown.iterator();
		Map<String, Integer> currentMap;
		while (itr.hasNext()) {
			// Unchecked cast: each list entry in the config is treated as a material name mapped
			// to seconds.
			currentMap = (Map<String, Integer>)itr.next();
			cooldownMap.putAll(currentMap);
		}	
	}
	
	private void buildDegradeMap() {
		//Populate the Map with configuration data
		String degradePath = "MineralVein.Degrade";
		List<Map<?,?>> nextDegrade = getConfig().getMapList(degradePath);
		//For each element in the list, a new Map is returned
		Iterator<Map<?,?>> itr = nextDegrade.iterator();
		Map<String, Double> currentMap;
		while (itr.hasNext()) {
			// Each entry maps a material name to a chance between 0 and 1 that a mined block does
			// not regenerate.
			currentMap = (Map<String, Double>)itr.next();
			degradeMap.putAll(currentMap);
		}	
	}
	
	private void getPlaceholderBlock() {
		String placeholderPath = "MineralVein.Placeholder";
		//Retrieve the default block and store it for later use
		placeholderBlock = Material.getMaterial(getConfig().getString(placeholderPath));
	}
	
	private void getMineOriginalOnly() {
		String mineOriginalOnlyPath = "MineralVein.mineOriginalOnly";
		// Any value containing "true" enables the option; a missing key throws here.
		mineOriginalOnly = getConfig().getString(mineOriginalOnlyPath).contains("true");
	}
	
	private void getUsePermissions() {
		String usePermissionsPath = "MineralVein.usePermissions";
		usePermissions = getConfig().getString(usePermissionsPath).contains("true");
	}
	
	private void getCustomMessages() {
		String onBlockBreakPath = "MineralVein.DisplayMessages.onBlockBreak";
		String onBlockProspectPath = "MineralVein.DisplayMessages.onBlockProspect";
		onBlockBreakMessage = getConfig().getString(onBlockBreakPath);
		onBlockProspectMessage = getConfig().getString(onBlockProspectPath);
	}
	
	public void loadConfiguration() {
		//Load the configuration, which will copy the defaults if the file doesn't exist
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		//Inject the comments above the config values
		ArrayList<String> defaults = new ArrayList<String>();
		FileInputStream fstream;
		FileOutputStream fout;
		DataInputStream in;
		InputStream is;
		BufferedReader br;
		String strLine;
		try {
			//Open comments file
			is = this.getClass().getResourceAsStream("/comments.yml");
			//Get the object of DataInputStream
			in = new DataInputStream(is);
			br = new BufferedReader(new InputStreamReader(in));
			//Read comments file to ArrayList
			while ((strLine = br.readLine()) != null) {
				defaults.add(strLine);
			}
			in.close();
			//Open config file
	        fstream = new FileInputStream("plugins/MineralVein/config.yml");
			//Get the object of DataInputStream
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			//Read current config file to ArrayList
			while ((strLine = br.readLine()) != null) {
				defaults.add(strLine);
			}
			in.close();
            //Now write the new config file
            fout = new FileOutputStream("plugins/MineralVein/config.yml");
            //Use print stream to write text file
            PrintStream ps = new PrintStream( fout );
            //Read ArrayList until empty
            while (!defaults.isEmpty()) {
            	ps.println(defaults.remove(0));
            }
            fout.close();
		} catch (Exception e) { //Catch exception if any
			// Any failure is only printed, and the config stays as saveConfig left it.
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * Uses Java serialization, so saved files depend on SBlock staying serialization-compatible.
	 */
	public static void saveHashMap(HashMap<SBlock,Integer> map, String path) {
	    try {
	        ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream(path));
	        oos.writeObject(map);
	        oos.flush();
	        oos.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	} 
	public static HashMap<SBlock,Integer> loadHashMap(String path) {
	    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path))) {
	        return (HashMap<SBlock,Integer>) ois.readObject();
	    } catch (Exception e) {
	        e.printStackTrace();
	        // An unreadable file gives an empty map, so the plug-in still starts.
	        return new HashMap<SBlock,Integer>();
	    }
	}
}

/*
 * Bukkit plugin entry point. On enable it merges bundled comments into config.yml, reads the
 * cooldown, degrade, placeholder, flag and message settings into static fields, then creates the
 * region set and the block listener. Those static fields are the shared state that the listener
 * and Commands read. Commands reach handleCommand only from players, must pass a permission or op
 * check, and are then dispatched to Commands by argument count. Serialization helpers save and
 * load the region set and the locked-block map, and two Runnables run the listener's saves off the
 * main thread.
 */
package me.hellfire212.MineralVein;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MineralVein extends JavaPlugin
{
	public static String pluginName = "[MineralVein]";
	public static MineralVein plugin;
	public static Map<Location, Material> blockMap = new HashMap<Location, Material>();
	/**
	 * Maps a material name to an Integer taken from the config. After verifyMaps, it holds only
	 * names that also appear in degradeMap.
	 */
	public static Map<String, Integer> cooldownMap = new HashMap<String, Integer>();
	/**
	 * Values are copied from the config without conversion. Besides a Double, an entry may
	 * therefore hold an Integer 1 or 0 that passed verifyDegradeMapValue.
	 */
	public static Map<String, Double> degradeMap = new HashMap<String, Double>();
	/**
	 * Commands change this map on the main thread while LockedBlockManager's save runs as an async
	 * task.
	 */
	public static ConcurrentHashMap<SBlock, Integer> lockedMap = new ConcurrentHashMap<SBlock, Integer>();
	/**
	 * Set from MineralVein.Placeholder, or BEDROCK when that name is not a valid Material.
	 */
	public static Material placeholderBlock;
	public static String onBlockBreakMessage;
	public static String onBlockProspectMessage;
	public static boolean mineOriginalOnly;
	public static boolean usePermissions;
	public static boolean useRegions;
	public static BlockMinedListener mineralVein;
	public final static Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Replaced with a new, empty RegionSet on every enable.
	 */
	public static RegionSet regionSet;

	public void onDisable()
	{
		mineralVein.cleanup();
	}

	public void onEnable()
	{
		// This must be set first, because Commands copies MineralVein.plugin into its own static
		// field when it is first used.
		this.plugin = this;

		// copyDefaults in loadConfiguration fills any missing keys in the in-memory config, which
		// getConfigValues then reads.
		loadConfiguration();
		getConfigValues();

		regionSet = new RegionSet();
		// The listener is built last, after the config values and regionSet exist.
		mineralVein = new BlockMinedListener(this);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, final String[] args)
	{
		// Only a player can use the commands; the console and command blocks get nothing. The
		// command is handled, so Bukkit does not print its usage text.
		if(sender instanceof Player)
			handleCommand((Player) sender, commandLabel, args);
		return true;
	}

	/**
	 * Queued by Commands after each lock toggle.
	 */
	public class LockedBlockManager implements Runnable
	{
		public void run()
		{
			mineralVein.saveLockedBlocks();
		}
	}

	/**
	 * Queued by Commands after each region or point change.
	 */
	public class RegionSetManager implements Runnable
	{
		public void run()
		{
			mineralVein.saveRegions();
		}
	}

	/**
	 * Overwrites the file with the Java-serialized set. Errors are printed, not thrown, so callers
	 * cannot tell whether the save failed.
	 */
	public static void saveRegionSet(RegionSet regionSet, String path)
	{
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(regionSet);
			oos.flush();
			oos.close();
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty set on any failure, including a missing file or a class mismatch.
	 */
	public static RegionSet loadRegionSet(String path)
	{
		// try-with-resources closes the stream on both success and failure.
		try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path)))
		{
			return (RegionSet)ois.readObject();

		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return new RegionSet();
	}

	public static void saveHashMap(ConcurrentHashMap<SBlock, Integer> map, String path)
	{
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(map);
			oos.flush();
			oos.close();
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Accepts a file holding either a ConcurrentHashMap or a plain HashMap. Returns an empty map on
	 * failure.
	 */
	public static ConcurrentHashMap<SBlock, Integer> loadHashMap(String path)
	{
		try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path)))
		{
			Object result = ois.readObject();

			try
			{
				// At run time this cast checks only the class. A stored HashMap fails it, and the
				// catch copies that HashMap into a new ConcurrentHashMap.
				result = (ConcurrentHashMap<SBlock, Integer>)result;
			}

			catch(ClassCastException e)
			{
				HashMap<SBlock, Integer> temp = (HashMap<SBlock, Integer>)result;
				result = new ConcurrentHashMap<SBlock, Integer>(temp);
			}

			return (ConcurrentHashMap<SBlock, Integer>)result;

		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return new ConcurrentHashMap<SBlock, Integer>();
	}

	private void getConfigValues()
	{
		logger.info(pluginName + " Retrieving configuration values...");

		buildCooldownMap();
		buildDegradeMap();
		// verifyMaps compares the two maps, so both must be built before it runs.
		verifyMaps();
		getPlaceholderBlock();
		getMineOriginalOnly();
		getUsePermissions();
		getUseRegions();
		getCustomMessages();
	}

	private void handleCommand(Player player, String command, String[] args)
	{
		// Determine user status.
		if(usePermissions)
		{
			// With permissions on, only holders of mineralvein.mvAdmin may continue; other players
			// get no reply.
			if(!player.hasPermission("mineralvein.mvAdmin"))
			{
				return;
			}
		}

		else
		{
			// With permissions off, only ops may continue; other players get no reply.
			if(!player.isOp())
			{
				return;
			}
		}

		// Process command.
		if(command.equalsIgnoreCase("min"))
		{
			// Dispatch depends on the argument count. For example, "/min addr a p1 p2" has 4
			// arguments and builds a region from points, while "addr" with 7 numbers after it has
			// 8 arguments and builds one from coordinates.
			switch(args.length)
			{
			case 0:
				player.sendMessage(ChatColor.AQUA + pluginName + " - Command List");
				player.sendMessage(ChatColor.AQUA + "/min " + ChatColor.WHITE + "- Displays the list of commands for OreVein.");
				player.sendMessage(ChatColor.AQUA + "/min lock " + ChatColor.WHITE + "- " + ChatColor.RED + "Locks" + ChatColor.WHITE + " / " + ChatColor.GREEN + "unlocks" + ChatColor.WHITE + " a block " + ChatColor.RED + "preventing" + ChatColor.WHITE + " / " + ChatColor.GREEN + "allowing" + ChatColor.WHITE + " silk touch mining.");
				player.sendMessage(ChatColor.AQUA + "/min listr " + ChatColor.WHITE + "- Lists all region names.");
				player.sendMessage(ChatColor.AQUA + "/min addr <name> <x1> <y1> <z1> <x2> <y2> <z2>" + ChatColor.WHITE + "- Adds a region called \"name\" that spans from (x1, y1, z1) to (x2, y2, z2).");
				player.sendMessage(ChatColor.AQUA + "/min addr <name> <pointA> <pointB>" + ChatColor.WHITE + "- Adds a region called \"name\" that spans from \"pointA\" to \"pointB\".");
				player.sendMessage(ChatColor.AQUA + "/min getr <name>" + ChatColor.WHITE + "- Gets the coordinates of a region based on its name.");
				player.sendMessage(ChatColor.AQUA + "/min remr <name> " + ChatColor.WHITE + "- Removes a region based on its name.");
				player.sendMessage(ChatColor.AQUA + "/min listp " + ChatColor.WHITE + "- Lists all point names.");
				player.sendMessage(ChatColor.AQUA + "/min addp <name>" + ChatColor.WHITE + "- Creates a point at your current location called \"name\".");
				player.sendMessage(ChatColor.AQUA + "/min remp " + ChatColor.WHITE + "- Removes a point based on its name.");
				break;

			case 1:
				if(args[0].equalsIgnoreCase("lock"))
					Commands.setLockedBlock(player);

				else if(args[0].equalsIgnoreCase("listr"))
					Commands.listRegions(player);

				else if(args[0].equalsIgnoreCase("listp"))
					Commands.listPoints(player);

				else
					Commands.unknownCommand(player, args[0]);
				break;

			case 2:
				if(args[0].equalsIgnoreCase("getr"))
					Commands.getRegion(player, args[1]);

				else if(args[0].equalsIgnoreCase("getp"))
					Commands.getRegionPoint(player, args[1]);

				else if(args[0].equalsIgnoreCase("remr"))
					Commands.removeRegion(player, args[1]);

				else if(args[0].equalsIgnoreCase("remp"))
					Commands.removeRegionPoint(player, args[1]);

				else if(args[0].equalsIgnoreCase("addp"))
					Commands.addRegionPoint(player, args[1]);

				else
					Commands.unknownCommand(player, args[0]);
				break;

			case 4:
				if(args[0].equalsIgnoreCase("addr"))
					Commands.addRegionByPoints(player, args[1], args[2], args[3]);

				else
					Commands.unknownCommand(player, args[0]);
				break;

			case 8:
				if(args[0].equalsIgnoreCase("addr"))
					Commands.addRegionByCoords(player, args[1], args[2], args[3], args[4], args[5], args[6], args[7]);

				else
					Commands.unknownCommand(player, args[0]);
				break;

			default:
				// Reached with 3, 5, 6 or 7 arguments, or more than 8. args[0] always exists here
				// because an empty array is handled by case 0.
				Commands.unknownCommand(player, args[0]);
				break;
			}
		}
	}

	private void buildCooldownMap()
	{
		// Copy out the contents of config.yml.
		String cooldownPath = "MineralVein.Cooldowns";
		// Each list item in the config comes back as its own map, normally with one material name
		// and one value.
		List<Map<?, ?>> nextCooldown = getConfig().getMapList(cooldownPath);

		Iterator<Map<?, ?>> itr = nextCooldown.iterator();
		Map<String, Integer> currentMap;

		// Iterate through and add each map into cooldownMap.
		while(itr.hasNext())
		{
			// This cast converts nothing. Keys and values keep their YAML types until
			// verifyCooldownMapValue checks them.
			currentMap = (Map<String, Integer>)itr.next();

			// Verify entry before adding to cooldownMap.
			if(verifyCooldownMapValue(currentMap))
			{
				// A later item with the same material name overwrites an earlier one.
				cooldownMap.putAll(currentMap);
			}
		}
	}

	private void buildDegradeMap()
	{
		// Copy out the contents of config.yml.
		String degradePath = "MineralVein.Degrade";
		List<Map<?, ?>> nextDegrade = getConfig().getMapList(degradePath);

		Iterator<Map<?, ?>> itr = nextDegrade.iterator();
		Map<String, Double> currentMap;

		// Iterate through and add each map into degradeMap.
		while(itr.hasNext())
		{
			currentMap = (Map<String, Double>)itr.next();

			// Verify entry before adding to degradeMap.
			if(verifyDegradeMapValue(currentMap))
			{
				degradeMap.putAll(currentMap);
			}
		}
	}

	private void verifyMaps()
	{
		// Copy out the keys.
		Set<String> degradeSet = degradeMap.keySet();
		Set<String> cooldownsSet = cooldownMap.keySet();

		// Create iterators for each set.
		Iterator<String> degradeItr = degradeSet.iterator();
		Iterator<String> cooldownsItr = cooldownsSet.iterator();

		ArrayList<String> invalidDegrade = new ArrayList<String>();
		ArrayList<String> invalidCooldowns = new ArrayList<String>();

		// Check degradeMap.
		String temp;

		while(degradeItr.hasNext())
		{
			temp = degradeItr.next();

			// A material that has a degrade value but no cooldown is collected here for removal.
			if(cooldownsSet.contains(temp) == false)
			{
				logger.info("[WARNING] \"" + temp + "\" is listed under \"Degrade\" but not under \"Cooldowns\"!");
				invalidDegrade.add(temp);
			}
		}

		// Check cooldownMap
		while(cooldownsItr.hasNext())
		{
			temp = cooldownsItr.next();

			// A material that has a cooldown but no degrade value is collected here for removal.
			if(degradeSet.contains(temp) == false)
			{
				logger.info("[WARNING] \"" + temp + "\" is listed under \"Cooldowns\" but not under \"Degrade\"!");
				invalidCooldowns.add(temp);
			}
		}

		// Reset iterators.
		degradeItr = invalidDegrade.iterator();
		cooldownsItr = invalidCooldowns.iterator();

		// Clear invalid maps.
		while(degradeItr.hasNext())
			degradeMap.remove(degradeItr.next());

		while(cooldownsItr.hasNext())
			cooldownMap.remove(cooldownsItr.next());
	}

	private void getPlaceholderBlock()
	{
		String placeholderPath = "MineralVein.Placeholder";

		if(verifyMaterialValue(getConfig().getString(placeholderPath)))
		{
			// The config string is looked up by Material name; verifyMaterialValue has already
			// confirmed that the name resolves.
			placeholderBlock = Material.getMaterial(getConfig().getString(placeholderPath));
		}

		else
		{
			placeholderBlock = Material.BEDROCK;
		}
	}

	private void getMineOriginalOnly()
	{
		String mineOriginalOnlyPath = "MineralVein.mineOriginalOnly";
		// The flag is true whenever the text contains "true". For example, "true" gives true,
		// while "false" or "True" give false, because contains is case-sensitive.
		mineOriginalOnly = getConfig().getString(mineOriginalOnlyPath).contains("true");
	}

	private void getUsePermissions()
	{
		String usePermissionsPath = "MineralVein.usePermissions";
		usePermissions = getConfig().getString(usePermissionsPath).contains("true");
	}

	private void getUseRegions()
	{
		String useRegionsPath = "MineralVein.useRegions";
		useRegions = getConfig().getString(useRegionsPath).contains("true");
	}

	private void getCustomMessages()
	{
		String onBlockBreakPath = "MineralVein.DisplayMessages.onBlockBreak";
		String onBlockProspectPath = "MineralVein.DisplayMessages.onBlockProspect";

		onBlockBreakMessage = getConfig().getString(onBlockBreakPath);
		onBlockProspectMessage = getConfig().getString(onBlockProspectPath);
	}

	private boolean verifyMaterialValue(Object material)
	{
		if(material instanceof String && Material.getMaterial((String)material) != null)
		{
			return true;
		}

		else
		{
			logger.info("[WARNING] \"" + material + "\" is not a valid Material!");
			return false;
		}
	}

	private boolean verifyDegradeMapValue(Map<String, Double> currentMap)
	{
		// Copy out first key.
		Set<String> keySet = currentMap.keySet();
		// Only the first key and first value of the item are checked; any further pairs in the
		// same item are not checked.
		Object[] keyArray = keySet.toArray();

		// Verify key is a valid Material.
		if(verifyMaterialValue(keyArray[0]) == false)
			return false;

		// Copy out value of first key.
		Collection<Double> valueSet = currentMap.values();
		Object[] valueArray = valueSet.toArray();

		// Verify that value is either a Double (xx.xx format) or Integer (1 or 0 format).
		if((valueArray[0] instanceof Double) || (valueArray[0] instanceof Integer && (((Integer)valueArray[0]).intValue() == 1 || (((Integer)valueArray[0]).intValue() == 0))))
		{
			return true;
		}

		else
		{
			logger.info("[WARNING] \"" + valueArray[0] + "\" is not a valid Double!");
			return false;
		}
	}

	private boolean verifyCooldownMapValue(Map<String, Integer> currentMap)
	{
		// Copy out first key.
		Set<String> keySet = currentMap.keySet();
		Object[] keyArray = keySet.toArray();

		// Verify key is a valid Material
		if(verifyMaterialValue(keyArray[0]) == false)
			return false;

		// Copy out value of first key.
		Collection<Integer> valueSet = currentMap.values();
		Object[] valueArray = valueSet.toArray();

		// Verify that value is an Integer.
		if(valueArray[0] instanceof Integer)
		{
			return true;
		}

		else
		{
			logger.info("[WARNING] \"" + valueArray[0] + "\" is not a valid Integer!");
			return false;
		}
	}

	private void loadConfiguration()
	{

		// Writes any missing default keys to config.yml before the file is read back below.
		getConfig().options().copyDefaults(true);
		saveConfig();

		ArrayList<String> defaults = new ArrayList<String>();

		// Open comments.yml.
		try
		{
			// Open the jar.
			InputStream is = this.getClass().getResourceAsStream("/comments.yml");
			DataInputStream in = new DataInputStream(is);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// Read line by line.
			while((strLine = br.readLine()) != null)
			{
				defaults.add(strLine);
			}

			// Close.
			in.close();

			// Open config.yml.
			FileInputStream fstream = new FileInputStream("plugins/MineralVein/config.yml");

			// Read line by line.
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));

			while((strLine = br.readLine()) != null)
			{
				defaults.add(strLine);
			}

			// Close.
			in.close();

			// Open output stream.
			FileOutputStream fout = new FileOutputStream("plugins/MineralVein/config.yml");
			PrintStream ps = new PrintStream(fout);

			// Write lines.
			while(!defaults.isEmpty())
			{
				ps.println(defaults.remove(0));
			}

			// Close.
			fout.close();
		}

		catch(Exception e)
		{
			// Any I/O failure stops the merge at whatever step it reached and is only reported on
			// standard error.
			System.err.println("Error: " + e.getMessage());
		}
	}
}

/*
 * Carries out each /min subcommand for a player against the shared MineralVein.regionSet and
 * MineralVein.lockedMap, and replies in chat with the plugin name as a prefix. Results are shown
 * in green for success and red for failure. Each region or point change that succeeds queues a
 * RegionSetManager to save in the background. Every lock toggle queues a LockedBlockManager. The
 * boolean results tell whether the action worked, but handleCommand in MineralVein does not use
 * them.
 */
package me.hellfire212.MineralVein;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class Commands
{
	/**
	 * This is read once, when Commands is first initialized. In the shown code that happens on the
	 * first command call, after onEnable has set MineralVein.plugin, so this field holds the
	 * running instance.
	 */
	private static MineralVein plugin = MineralVein.plugin;

	public static boolean getRegionPoint(Player player, String name)
	{
		RegionPoint currentPoint = MineralVein.regionSet.getPoint(name);

		// A point counts as found when isNull() on the looked-up point is false; otherwise the
		// player gets a red "does not exist" message.
		if(!currentPoint.isNull())
		{

			// Entries 0, 1 and 2 are printed as x, y and z.
			int[] location = currentPoint.getLocation();
			player.sendMessage(name + " @ (" + location[0] + ", " + location[1] + ", " + location[2] + ")");

			return true;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" does not exist!");
			return false;
		}
	}

	public static void listPoints(Player player)
	{
		player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " - Point List");

		ArrayList<String> regionList = MineralVein.regionSet.getPointNames();

		if(!regionList.isEmpty())
		{
			Iterator<String> itr = regionList.iterator();
			while(itr.hasNext())
			{
				player.sendMessage(itr.next());
			}
		}

		else
			player.sendMessage("-- EMPTY --");
	}

	public static boolean addRegionByPoints(Player player, String name, String pointA, String pointB)
	{
		RegionPoint p1 = MineralVein.regionSet.getPoint(pointA);
		RegionPoint p2 = MineralVein.regionSet.getPoint(pointB);

		// Short-circuit: when both lookups report isNull, addRegion is never called. In every
		// other case, regionSet.addRegion's result decides success.
		if(p1.isNull() && p2.isNull() || !MineralVein.regionSet.addRegion(new Region(name, p1, p2)))
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" could not be added!");
			return false;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.GREEN + "\"" + name + "\" has successfully been added!");
			// The save runs through the scheduler off the main thread, so the command returns
			// without waiting for the file write.
			Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new RegionSetManager());
			return true;
		}
	}

	public static boolean addRegionPoint(Player player, String name)
	{
		// The point stores whole block coordinates. For example, a player standing at (10.7, 64.0,
		// -3.2) gives the point (10, 64, -4), because getBlockX/Y/Z floor each value.
		if(MineralVein.regionSet.addPoint(new RegionPoint(name, player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation().getBlockZ())))
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.GREEN + "\"" + name + "\" has successfully been added!");
			Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new RegionSetManager());
			return true;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" could not be added!");
			return false;
		}
	}

	public static boolean removeRegionPoint(Player player, String name)
	{
		if(MineralVein.regionSet.removePoint(name))
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.GREEN + "\"" + name + "\" has successfully been removed!");
			Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new RegionSetManager());
			return true;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" could not be removed!");
			return false;
		}
	}

	public static void unknownCommand(Player player, String command)
	{
		player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "'" + command + "' is not proper command. Type '/ov'");
		player.sendMessage(ChatColor.RED + "  for help.");
	}

	/**
	 * Returns the parsed value, or null when the text is not a whole number. For example, "12"
	 * gives 12, while "1.5" or "abc" give null.
	 */
	public static Integer tryParse(String text)
	{
		try
		{
			return new Integer(text);
		}

		catch(NumberFormatException e)
		{
			return null;
		}
	}

	public static void listRegions(Player player)
	{
		player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " - Region List");

		ArrayList<String> regionList = MineralVein.regionSet.getRegionNames();

		if(!regionList.isEmpty())
		{
			Iterator<String> itr = regionList.iterator();
			while(itr.hasNext())
			{
				player.sendMessage(itr.next());
			}
		}

		else
			player.sendMessage("-- EMPTY --");
	}

	public static boolean getRegion(Player player, String name)
	{
		Region currentRegion = MineralVein.regionSet.getRegion(name);

		if(!currentRegion.isNull())
		{

			// The array holds six entries: the first corner's x, y, z, then the second corner's.
			int[] location = currentRegion.getLocation();
			player.sendMessage(name + " @ (" + location[0] + ", " + location[1] + ", " + location[2] + ") -> (" + location[3] + ", " + location[4] + ", " + location[5] + ")");

			return true;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" does not exist!");
			return false;
		}
	}

	public static boolean removeRegion(Player player, String name)
	{
		if(MineralVein.regionSet.removeRegion(name))
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.GREEN + "\"" + name + "\" has successfully been removed!");
			Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new RegionSetManager());
			return true;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" could not be removed!");
			return false;
		}
	}

	public static boolean addRegionByCoords(Player player, String name, String rx1, String ry1, String rz1, String rx2, String ry2, String rz2)
	{
		Integer x1 = tryParse(rx1);
		Integer y1 = tryParse(ry1);
		Integer z1 = tryParse(rz1);
		Integer x2 = tryParse(rx2);
		Integer y2 = tryParse(ry2);
		Integer z2 = tryParse(rz2);

		// If any coordinate fails to parse, no Region is built or added. For example, "addr mine 0
		// 10 0 abc 20 5" fails on x2 before addRegion runs.
		if((x1 == null) || (y1 == null) || (z1 == null) || (x2 == null) || (y2 == null) || (z2 == null) || !MineralVein.regionSet.addRegion(new Region(name, x1, y1, z1, x2, y2, z2)))
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.RED + "\"" + name + "\" could not be added!");
			return false;
		}

		else
		{
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.GREEN + "\"" + name + "\" has successfully been added!");
			Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new RegionSetManager());
			return true;
		}
	}
	
	public static void setLockedBlock(Player player)
	{
		// Takes the first non-air block within 64 blocks along the player's line of sight; the
		// null argument leaves air as the only see-through material.
		Block targetBlock = player.getTargetBlock(null, 64);
		
		// The block's metadata, not lockedMap, decides whether this call locks or unlocks.
		if(targetBlock.hasMetadata("mvLockedBlock"))
		{
			// Both branches build the key from the block location with Material.AIR, so put and
			// remove use keys made the same way.
			MineralVein.lockedMap.remove(new SBlock(targetBlock.getLocation(), Material.AIR));
			targetBlock.removeMetadata("mvLockedBlock", plugin);
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.WHITE + "This block is now " + ChatColor.GREEN + "unlocked" + ChatColor.WHITE + ".");
		}
		
		else
		{
			MineralVein.lockedMap.put(new SBlock(targetBlock.getLocation(), Material.AIR), 0);
			targetBlock.setMetadata("mvLockedBlock", new FixedMetadataValue(plugin, true));
			player.sendMessage(ChatColor.AQUA + MineralVein.pluginName + " " + ChatColor.WHITE + "This block is now " + ChatColor.RED + "locked" + ChatColor.WHITE + ".");
		}
		
		// A save is queued after both a lock and an unlock.
		Bukkit.getScheduler().scheduleAsyncDelayedTask(plugin, plugin.new LockedBlockManager());
	}
}

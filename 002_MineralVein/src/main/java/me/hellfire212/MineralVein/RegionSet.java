package me.hellfire212.MineralVein;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

/**
 * The named points and regions, each by its own names. Saved whole with Java serialization.
 */
public class RegionSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Concurrent, as lockedMap is, because the asynchronous save can write the set while a command
	// changes it.
	private ConcurrentHashMap<String, RegionPoint> points = new ConcurrentHashMap<String, RegionPoint>();
	private ConcurrentHashMap<String, Region> regions = new ConcurrentHashMap<String, Region>();

	/**
	 * The named point, or a null one, never a null reference.
	 */
	public RegionPoint getPoint(String name)
	{
		RegionPoint point = points.get(name);
		// A fresh null point each time, at 0, 0, 0.
		return (point != null) ? point : new RegionPoint(null, 0, 0, 0);
	}

	/**
	 * The named region, or a null one, never a null reference.
	 */
	public Region getRegion(String name)
	{
		Region region = regions.get(name);
		return (region != null) ? region : new Region(null, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * False when the name is taken.
	 */
	public boolean addPoint(RegionPoint point)
	{
		// putIfAbsent gives null only when the name was free. A null name throws, as
		// ConcurrentHashMap takes no null keys.
		return points.putIfAbsent(point.getName(), point) == null;
	}

	/**
	 * False for a null region, or when the name is taken.
	 */
	public boolean addRegion(Region region)
	{
		// isNull comes first, so a null region's missing name never reaches the map.
		return !region.isNull() && regions.putIfAbsent(region.getName(), region) == null;
	}

	public boolean removePoint(String name)
	{
		return points.remove(name) != null;
	}

	public boolean removeRegion(String name)
	{
		return regions.remove(name) != null;
	}

	public ArrayList<String> getPointNames()
	{
		// A copy of the names, in no set order.
		return new ArrayList<String>(points.keySet());
	}

	public ArrayList<String> getRegionNames()
	{
		return new ArrayList<String>(regions.keySet());
	}

	public boolean containsBlock(Block block)
	{
		for(Region region : regions.values())
		{
			if(region.containsBlock(block))
				return true;
		}

		// Also false when there are no regions.
		return false;
	}

	public boolean isEmpty()
	{
		return points.isEmpty() && regions.isEmpty();
	}
}

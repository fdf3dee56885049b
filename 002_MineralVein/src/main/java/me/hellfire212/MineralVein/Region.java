package me.hellfire212.MineralVein;

import java.io.Serializable;

import org.bukkit.block.Block;

/**
 * A named box of blocks between two corners, kept in the order they were given. One without a
 * name is a null region.
 */
public class Region implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private int[] location;

	/**
	 * Spans from point a to point b; a null region when either point is a null one.
	 */
	public Region(String name, RegionPoint a, RegionPoint b)
	{
		int[] first = a.getLocation();
		int[] second = b.getLocation();

		// Either point being null makes the whole region null, though its corners are still
		// copied.
		this.name = (a.isNull() || b.isNull()) ? null : name;
		this.location = new int[] {first[0], first[1], first[2], second[0], second[1], second[2]};
	}

	public Region(String name, int x1, int y1, int z1, int x2, int y2, int z2)
	{
		this.name = name;
		this.location = new int[] {x1, y1, z1, x2, y2, z2};
	}

	public String getName()
	{
		return name;
	}

	public boolean isNull()
	{
		return name == null;
	}

	/**
	 * The first corner (x, y, z), then the second corner (x, y, z).
	 */
	public int[] getLocation()
	{
		// A copy, so callers cannot move the corners.
		return location.clone();
	}

	/**
	 * True when the block lies between the corners on every axis, the bounds included.
	 */
	public boolean containsBlock(Block block)
	{
		return between(block.getX(), location[0], location[3]) && between(block.getY(), location[1], location[4]) && between(block.getZ(), location[2], location[5]);
	}

	private static boolean between(int value, int a, int b)
	{
		// Corners may come in either order: with corners 20 and 10, the values 10, 15 and 20 all
		// pass.
		return Math.min(a, b) <= value && value <= Math.max(a, b);
	}
}

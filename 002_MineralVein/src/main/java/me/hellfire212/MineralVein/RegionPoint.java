package me.hellfire212.MineralVein;

import java.io.Serializable;

/**
 * A named block position. One without a name is the null point that RegionSet hands back for a
 * name it does not hold.
 */
public class RegionPoint implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name;
	private int x;
	private int y;
	private int z;

	public RegionPoint(String name, int x, int y, int z)
	{
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getName()
	{
		return name;
	}

	public boolean isNull()
	{
		return name == null;
	}

	public int[] getLocation()
	{
		// A new array on each call, so changing it leaves the point as it was.
		return new int[] {x, y, z};
	}
}

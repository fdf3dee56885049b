// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One block of a world: its type and the metadata that plug-ins set on it.
 */
public class Block {
	private final Location location;
	private final Map<String, FixedMetadataValue> metadata = new HashMap<String, FixedMetadataValue>();
	private Material type = Material.AIR;

	public Block(Location location) {
		this.location = location;
	}
	public Material getType() {
		return type;
	}
	public void setType(Material type) {
		this.type = type;
	}
	public Location getLocation() {
		return location;
	}
	public World getWorld() {
		return location.getWorld();
	}
	public int getX() {
		return location.getBlockX();
	}
	public int getY() {
		return location.getBlockY();
	}
	public int getZ() {
		return location.getBlockZ();
	}
	public boolean hasMetadata(String key) {
		return metadata.containsKey(key);
	}
	public void setMetadata(String key, FixedMetadataValue value) {
		// One value per key here; Bukkit keeps one per plug-in.
		metadata.put(key, value);
	}
	public void removeMetadata(String key, JavaPlugin owner) {
		if (hasMetadata(key) && metadata.get(key).getOwningPlugin() == owner) {
			metadata.remove(key);
		}
	}
	public void clearMetadata() {
		metadata.clear();
	}
	/**
	 * Breaks the block as a bare hand would; the stand-in has no items, so nothing is dropped.
	 */
	public boolean breakNaturally() {
		setType(Material.AIR);
		return true;
	}
}

package me.hellfire212.MineralVein;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Serializable block key: a material name, the world's name and whole block coordinates.
 */
public final class SBlock implements Serializable {
    
	private String material;
    private String world;
    private int x;
    private int y;
    private int z;
    /**
     * A fixed UID keeps saved .bin files readable across compatible changes to this class.
     */
    private static final long serialVersionUID = -1034913999687434914L;
    
    public SBlock(Block block) {
        this.material = block.getType().toString();
        this.world = block.getWorld().getName();
        this.x = block.getX();
        this.y = block.getY();
        this.z = block.getZ();
    }
    public SBlock(Location location, Material material) {
        this.material = material.toString();
        this.world = location.getWorld().getName();
        this.x = location.getBlockX();
        this.y = location.getBlockY();
        this.z = location.getBlockZ();
    }
    
    public final String getMaterial(){
    	return material;
    }
    //The world's name, for Bukkit.getWorld; null in files saved before the world was kept
    public final String getWorld(){
    	return world;
    }
    public final int getX(){
    	return x;
    }
    public final int getY(){
    	return y;
    }
    public final int getZ(){
    	return z;
    }
    
    //Value equality so map lookups by a freshly built SBlock work
    @Override
    public boolean equals(Object obj){
    	if (this == obj) {
    		return true;
    	}
    	if (!(obj instanceof SBlock)) {
    		return false;
    	}
    	SBlock other = (SBlock) obj;
    	// The material is part of equality, so the same coordinates with a different material form
    	// a different key.
    	return x == other.x && y == other.y && z == other.z && Objects.equals(material, other.material)
    			&& Objects.equals(world, other.world);
    }
    @Override
    public int hashCode(){
    	return Objects.hash(material, world, x, y, z);
    }
}

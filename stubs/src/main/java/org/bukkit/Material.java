// A stand-in for the Bukkit server: only the materials that the plug-ins name.
package org.bukkit;

/**
 * Block and item types.
 */
public enum Material {
	AIR, BEDROCK, CLAY_BRICK, COAL_ORE, COBBLESTONE, DIAMOND_ORE, DIAMOND_PICKAXE, GLOWING_REDSTONE_ORE,
	GLOWSTONE, GOLD_ORE, GOLD_PICKAXE, IRON_ORE, IRON_PICKAXE, LAPIS_ORE, MOSSY_COBBLESTONE, OBSIDIAN,
	REDSTONE_ORE, SANDSTONE, STONE, STONE_PICKAXE, WOOD_PICKAXE;

	/**
	 * The material of that name, or null when there is none.
	 */
	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}

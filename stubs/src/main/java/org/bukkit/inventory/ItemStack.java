// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/**
 * An item of a type, with its enchantments and their levels.
 */
public class ItemStack {
	private final Material type;
	private final Map<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();

	public ItemStack(Material type) {
		this.type = type;
	}
	public Material getType() {
		return type;
	}
	public Map<Enchantment, Integer> getEnchantments() {
		// Live map here; Bukkit's is read-only.
		return enchantments;
	}
	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}
}

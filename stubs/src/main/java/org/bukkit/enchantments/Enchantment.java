// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.enchantments;

/**
 * An enchantment, shown by its name, such as SILK_TOUCH.
 */
public class Enchantment {
	private final String name;

	public Enchantment(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return name;
	}
}

// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A metadata value set by a plug-in; the plug-ins only ask whether a key is set, so only its owner
 * is kept.
 */
public class FixedMetadataValue {
	private final JavaPlugin owner;

	public FixedMetadataValue(JavaPlugin owner, Object value) {
		this.owner = owner;
	}
	public JavaPlugin getOwningPlugin() {
		return owner;
	}
}

// A stand-in for the Bukkit server: only the priorities that the plug-ins name.
package org.bukkit.event;

/**
 * The order in which handlers are called: LOW first.
 */
public enum EventPriority {
	LOW, NORMAL
}

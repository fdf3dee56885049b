// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.event;

/**
 * A class whose @EventHandler methods take events.
 */
public interface Listener {
}

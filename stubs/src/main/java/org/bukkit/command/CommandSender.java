// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.command;

/**
 * Whoever types a command.
 */
public interface CommandSender {
	void sendMessage(String message);
}

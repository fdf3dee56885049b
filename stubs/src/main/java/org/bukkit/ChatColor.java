// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit;

/**
 * Colour codes for chat text.
 */
public enum ChatColor {
	AQUA('b'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
	public static String stripColor(String text) {
		// Strips § and any next character; Bukkit strips only valid codes.
		return text.replaceAll("\u00a7.", "");
	}
}

// A stand-in for the Bukkit server: the plug-ins take a command but call none of its members.
package org.bukkit.command;

/**
 * A command named in plugin.yml.
 */
public class Command {
}

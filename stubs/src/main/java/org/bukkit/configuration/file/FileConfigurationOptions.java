// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.configuration.file;

/**
 * How a configuration is saved.
 */
public class FileConfigurationOptions {
	private boolean copyDefaults;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
	public boolean copyDefaults() {
		return copyDefaults;
	}
}

// A stand-in for the Bukkit server: only the members that the plug-ins call, and what the console
// calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in, made from the main class that its plugin.yml names.
 */
public abstract class JavaPlugin {
	private Map<?, ?> description;
	private FileConfiguration config;

	/**
	 * Loads the plug-in from a jar or a classes folder in a class loader of its own, so its static
	 * fields start empty on every load, as after a restart.
	 */
	public static JavaPlugin load(File file) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
		Map<?, ?> description = FileConfiguration.read(loader.getResource("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.description = description;
		return plugin;
	}

	public String getName() {
		return (String) description.get("name");
	}
	public void onEnable() {
	}
	public void onDisable() {
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
	/**
	 * plugins/NAME/config.yml, with the jar's config.yml as defaults.
	 */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(new File("plugins/" + getName() + "/config.yml"), getClass().getClassLoader().getResource("config.yml"));
		}
		return config;
	}
	public void saveConfig() {
		// A failed save throws here; Bukkit logs the error and carries on.
		try {
			getConfig().save();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	/**
	 * Hands a typed command to onCommand when plugin.yml names it or one of its aliases; when
	 * onCommand returns false, the usage is sent. Returns false for a command it does not name.
	 */
	public boolean dispatch(CommandSender sender, String label, String[] args) {
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet()) {
			Map<?, ?> command = (Map<?, ?>) entry.getValue();
			List<?> aliases = command.containsKey("aliases") ? (List<?>) command.get("aliases") : List.of();
			if (label.equalsIgnoreCase((String) entry.getKey()) || aliases.stream().anyMatch(alias -> label.equalsIgnoreCase((String) alias))) {
				if (!onCommand(sender, new Command(), label, args) && command.get("usage") != null) {
					sender.sendMessage(((String) command.get("usage")).replace("<command>", label));
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks in the plug-in's own jar or folder before its parent.
	 */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(URL url) {
			super(new URL[] {url}, JavaPlugin.class.getClassLoader());
		}
		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> found = findLoadedClass(name);
				if (found == null && findResource(name.replace('.', '/') + ".class") != null) {
					found = findClass(name);
				}
				return found != null ? found : super.loadClass(name, resolve);
			}
		}
		@Override
		public URL getResource(String name) {
			URL found = findResource(name);
			return found != null ? found : super.getResource(name);
		}
	}
}

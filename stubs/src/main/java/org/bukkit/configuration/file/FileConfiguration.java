// A stand-in for the Bukkit server: only the members that the plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's values, read by dotted paths, with defaults for the paths that it lacks.
 */
public class FileConfiguration {
	private final File file;
	private final Map<Object, Object> values;
	private final Map<Object, Object> defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(File file, URL defaults) {
		this.file = file;
		try {
			// A file that is not YAML, or not a map at the top, throws here; Bukkit's
			// loadConfiguration logs it and goes on with no values.
			this.values = file.exists() ? read(file.toURI().toURL()) : new LinkedHashMap<Object, Object>();
			this.defaults = defaults == null ? new LinkedHashMap<Object, Object>() : read(defaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	/**
	 * The YAML document at a URL; an empty one gives an empty map.
	 */
	public static Map<Object, Object> read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			Map<Object, Object> map = new Yaml().load(in);
			return map == null ? new LinkedHashMap<Object, Object>() : map;
		}
	}
	public FileConfigurationOptions options() {
		return options;
	}
	/**
	 * Any value as text, so true reads as "true"; null when the path is set nowhere.
	 */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	public List<Map<?, ?>> getMapList(String path) {
		List<Map<?, ?>> maps = new ArrayList<Map<?, ?>>();
		if (get(path) instanceof List<?> list) {
			for (Object item : list) {
				if (item instanceof Map<?, ?> map) {
					maps.add(map);
				}
			}
		}
		return maps;
	}
	/**
	 * Writes the values to the file; with copyDefaults, the defaults fill in what the values lack.
	 */
	public void save() throws IOException {
		if (options.copyDefaults()) {
			merge(values, defaults);
		}
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file)) {
			new Yaml(style).dump(values, writer);
		}
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}
	private static Object find(Map<?, ?> map, String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}
	@SuppressWarnings("unchecked")
	private static void merge(Map<Object, Object> values, Map<Object, Object> defaults) {
		for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
			Object value = values.putIfAbsent(entry.getKey(), entry.getValue());
			if (value instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<Object, Object>) value, (Map<Object, Object>) entry.getValue());
			}
		}
	}
}

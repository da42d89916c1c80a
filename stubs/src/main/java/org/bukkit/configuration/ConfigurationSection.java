// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values under dotted paths, kept as nested maps. A value that is missing here is looked up in the
 * defaults, except by the getters that are handed a default of their own.
 */
public class ConfigurationSection {

	protected final Map<String, Object> values;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	private Object get(String path, boolean useDefaults) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = (value instanceof Map) ? ((Map<?, ?>) value).get(key) : null;
		}
		return (value == null && useDefaults && defaults != null) ? defaults.get(path, true) : value;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		Map<String, Object> map = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = map.get(keys[i]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				map.put(keys[i], child);
			}
			map = (Map<String, Object>) child;
		}
		if (value == null) {
			map.remove(keys[keys.length - 1]);
		} else {
			map.put(keys[keys.length - 1], value);
		}
	}

	/** Sets a default; a null value removes the default at that path. */
	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new ConfigurationSection(new LinkedHashMap<String, Object>());
		}
		defaults.set(path, value);
	}

	/** The keys directly under this section, in file order. */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path, true);
		return (value instanceof Map) ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public String getString(String path) {
		Object value = get(path, true);
		return (value == null) ? null : value.toString();
	}

	public String getString(String path, String def) {
		Object value = get(path, false);
		return (value == null) ? def : value.toString();
	}

	public boolean isString(String path) {
		return get(path, true) instanceof String;
	}

	public boolean isList(String path) {
		return get(path, true) instanceof List;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<String>();
		Object value = get(path, true);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				if (item != null) {
					result.add(item.toString());
				}
			}
		}
		return result;
	}
}

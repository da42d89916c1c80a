// Stand-in for the Bukkit server API, written from the calls of the LostSoul plug-in; not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		Object data = new Yaml().load(reader);
		if (data instanceof Map) {
			config.values.putAll((Map<String, Object>) data);
		}
		return config;
	}

	/** Reads the file; one that is missing or can't be read gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return loadConfiguration(reader);
		} catch (NoSuchFileException e) {
			return new YamlConfiguration();
		} catch (IOException | RuntimeException e) {
			LogManager.getLogger().error("Cannot load " + file, e);
			return new YamlConfiguration();
		}
	}
}

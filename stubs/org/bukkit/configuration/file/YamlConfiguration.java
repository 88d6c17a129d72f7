// Stand-in for Bukkit's YamlConfiguration, parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(Object root) {
		super(root);
	}

	/**
	 * Throws on unreadable files, where Bukkit logs and returns an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
			return new YamlConfiguration(new Yaml().load(reader));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

}

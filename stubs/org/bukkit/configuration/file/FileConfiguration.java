// Stand-in for Bukkit's FileConfiguration: numbers read by dotted paths into nested sections, 0 where none is.
package org.bukkit.configuration.file;

import java.util.Map;

public abstract class FileConfiguration {

	private final Object root;

	protected FileConfiguration(Object root) {
		this.root = root;
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

}

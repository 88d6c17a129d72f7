/*
 * Copies the named bundled resource into the plugin's data folder unless that file already exists,
 * then parses the file on disk as YAML.
 */
package ru.velrira.mlottery.utils;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.velrira.mlottery.Main;

public class Config {

	public static FileConfiguration get(String name) {
		Main.plugin.saveResource(name, false);
		return YamlConfiguration.loadConfiguration(new File(Main.plugin.getDataFolder(), name));
	}

}

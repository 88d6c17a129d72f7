// Stand-in for Bukkit's JavaPlugin: its name, data folder, commands, resources and log.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {

	private String name;
	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	public final void init(String name, File dataFolder, Iterable<String> commands) {
		this.name = name;
		this.dataFolder = dataFolder;
		commands.forEach(command -> this.commands.put(command, new PluginCommand()));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	/**
	 * An existing file is kept silently here, where Bukkit logs a warning, and a missing resource
	 * fails with NullPointerException, where Bukkit throws IllegalArgumentException.
	 */
	public void saveResource(String path, boolean replace) {
		File file = new File(dataFolder, path);
		if (file.exists() && !replace) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/" + path)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

}

// Stand-in for the Bukkit API's entry point: the server's managers, its scheduler and the senders online.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	static ServicesManager services;
	static PluginManager plugins;
	static BukkitScheduler scheduler;
	static final Map<String, CommandSender> online = new LinkedHashMap<>();

	public static ServicesManager getServicesManager() {
		return services;
	}

	public static PluginManager getPluginManager() {
		return plugins;
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Returns nothing here, whereas Bukkit's broadcastMessage returns the number of recipients.
	 */
	public static void broadcastMessage(String message) {
		online.values().forEach(sender -> sender.sendMessage(message));
	}

}

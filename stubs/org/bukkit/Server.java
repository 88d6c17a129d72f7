// Stand-in for the Minecraft server, run as `Server <starting balance>`: loads the plug-in of plugin.yml with an
// in-memory Vault economy and mGui, advances the ticks 20 a second and runs the console's lines:
// `<name> <command> [args...]` as that player, `console <command> [args...]` as the console, `<name> mgui <variable>`.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import ru.velrira.mgui.internal.variables.ReplaceManager;

public class Server {

	public static class Sender implements CommandSender {

		private final String name;
		private final boolean op;
		public final List<String> messages = new ArrayList<>();

		Sender(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			messages.add(message);
			System.out.println("[" + name + "] " + message);
		}

		/**
		 * Grants every permission to the console and refuses all of them to players, ignoring the
		 * permission asked, unlike Bukkit, which checks each node.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}

	}

	static class OnlinePlayer extends Sender implements Player {

		OnlinePlayer(String name) {
			super(name, false);
		}

	}

	static class Bank implements Economy {

		private final Map<String, Double> accounts = new HashMap<>();
		private final double start;

		Bank(double start) {
			this.start = start;
		}

		public boolean has(Player player, double amount) {
			return getBalance(player.getName()) >= amount;
		}

		public double getBalance(String playerName) {
			return accounts.getOrDefault(playerName, start);
		}

		public void withdrawPlayer(Player player, double amount) {
			depositPlayer(player.getName(), -amount);
		}

		public void depositPlayer(String playerName, double amount) {
			accounts.put(playerName, getBalance(playerName) + amount);
		}

	}

	private static JavaPlugin plugin;

	public static void load(File pluginsFolder, double balance) throws Exception {
		Bukkit.services = new ServicesManager();
		Bukkit.plugins = new PluginManager();
		Bukkit.scheduler = new BukkitScheduler();
		Bukkit.online.clear();
		Bukkit.online.put("console", new Sender("console", true));
		Bukkit.services.register(Economy.class, new Bank(balance));
		Bukkit.plugins.enable("Vault");
		Bukkit.plugins.enable("mGui");

		Map<String, Map<String, ?>> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = String.valueOf(description.get("name"));
		plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor()
				.newInstance();
		plugin.init(name, new File(pluginsFolder, name), description.get("commands").keySet());
		plugin.onEnable();
	}

	public static Sender run(String line) {
		String[] words = line.trim().split("\\s+");
		// Any unknown first word becomes an online player on the spot, whereas in Bukkit players
		// must join the server.
		Sender sender = (Sender) Bukkit.online.computeIfAbsent(words[0], OnlinePlayer::new);
		if (words.length > 2 && words[1].equals("mgui")) {
			sender.sendMessage(ReplaceManager.getInstance().replace((Player) sender, words[2]));
		} else if (words.length > 1) {
			PluginCommand command = plugin.getCommand(words[1]);
			if (command == null) {
				sender.sendMessage("Unknown command.");
			} else {
				command.execute(sender, words[1], Arrays.copyOfRange(words, 2, words.length));
			}
		}
		return sender;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		System.setErr(System.out);
		load(new File("plugins"), Double.parseDouble(args[0]));
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
			synchronized (plugin) {
				Bukkit.scheduler.tick();
			}
		}, 50, 50, TimeUnit.MILLISECONDS);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				synchronized (plugin) {
					run(line);
				}
			}
		}
		plugin.onDisable();
		System.exit(0);
	}

}

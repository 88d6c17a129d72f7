/*
 * Runs the lottery plugin's startup and shutdown. On enable it loads the config, looks up a Vault
 * economy provider and loads the locale strings. If mGui is present it registers lottery
 * placeholders, then binds the lottery command and starts a 20-tick (one-second) repeating task
 * that drives the shared Lottery singleton. The static fields config, plugin and economy are read
 * directly by the command and Lottery classes, so they must be set here before any command or tick
 * runs.
 */
package ru.velrira.mlottery;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import ru.velrira.mgui.internal.variables.ReplaceManager;
import ru.velrira.mlottery.commands.LotteryCommand;
import ru.velrira.mlottery.data.Lottery;
import ru.velrira.mlottery.utils.Config;
import ru.velrira.mlottery.utils.Lang;
import ru.velrira.mlottery.utils.Logger;

public class Main extends JavaPlugin {

	public static FileConfiguration config;
	public static JavaPlugin plugin;
	/**
	 * Null until setupEconomy finds a registered Vault provider; it stays null if none is
	 * registered.
	 */
	public static Economy economy = null;

	/**
	 * Looks up the Economy registration in Bukkit's services manager and returns whether a
	 * provider was found.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServicesManager()
				.getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);
	}

	public void onEnable() {
		// Start time, used by the enable message to report how many milliseconds startup took.
		long time = System.currentTimeMillis();

		plugin = this;
		config = Config.get("config.yml");

		// Economy
		setupEconomy();

		// Locales
		Lang.init();

		// mGui replacements
		if (Bukkit.getPluginManager().isPluginEnabled("mGui")) {
			// Resolves lottery placeholders per player and returns null for any variable name it
			// does not handle.
			ReplaceManager.getInstance().register((player, variable) -> {
				if (variable.equals("lottery_pot")) {
					return String.valueOf(Lottery.getInstance().getPot());
				} else if (variable.equals("lottery_tickets")) {
					return String.valueOf(Lottery.getInstance().getTickets());
				} else if (variable.equals("lottery_system")) {
					return String.valueOf(Lottery.getInstance().getSystemTickets());
				} else if (variable.equals("lottery_participant")) {
					return String.valueOf(Lottery.getInstance().getParticipants().size());
				} else if (variable.equals("lottery_chance")) {
					Map<String, Integer> participants = Lottery.getInstance().getParticipants();
					// Share of all tickets (players' plus system) held by this player, as a
					// percentage rounded half-up to two decimals; e.g. 3 of 8 player tickets plus
					// 4 system tickets gives 3/12*100 = 25.0.
					double chance = new BigDecimal(
							participants.getOrDefault(player.getName(), 0) / (double) (Lottery.getInstance().getTickets() + Lottery.getInstance().getSystemTickets()) * 100)
									.setScale(2, RoundingMode.HALF_UP).doubleValue();
					return String.valueOf(chance);
				} else if (variable.equals("lottery_buyed")) {
					return String.valueOf(Lottery.getInstance().getParticipants().getOrDefault(player.getName(), 0));
				}

				return null;
			});
		}

		// Commands
		getCommand("lottery").setExecutor(new LotteryCommand());

		// Timer
		Bukkit.getScheduler().runTaskTimer(this, () -> Lottery.getInstance().tick(), 0L, 20L);

		// Done
		Logger.info(MessageFormat.format(Lang.getString("plugin.enabled"), System.currentTimeMillis() - time));
	}

	public void onDisable() {
		Logger.info(Lang.getString("plugin.disabled"));
	}

}

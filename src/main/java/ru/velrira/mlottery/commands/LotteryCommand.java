/*
 * Handles the lottery command. With no arguments it prints help. Otherwise the first argument,
 * lower-cased, selects reload (also chosen by an empty string), status, buy, or an unknown-command
 * reply. It always returns true, so Bukkit never prints the command's usage text. Buy checks the
 * count, the per-player limit and the balance in that order, then registers tickets in the Lottery
 * singleton and withdraws money through Main.economy. Status only reads the singleton, and reload
 * replaces Main.config and resets the session.
 */
package ru.velrira.mlottery.commands;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.velrira.mlottery.Main;
import ru.velrira.mlottery.data.Lottery;
import ru.velrira.mlottery.utils.Config;
import ru.velrira.mlottery.utils.Lang;

public class LotteryCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0) {
			help(sender, command, label, args);

			return true;
		}

		switch (args[0].toLowerCase()) {
		case "reload":
		// An empty first argument is routed to reload, so it is still gated by the admin
		// permission check there.
		case "":
			reload(sender, command, label, args);
			break;
		case "status":
			status(sender, command, label, args);
			break;
		case "buy":
			buy(sender, command, label, args);
			break;
		default:
			unknown(sender, command, label, args);
		}

		return true;
	}

	private void help(CommandSender sender, Command command, String label, String[] args) {
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.help.buy"), label));
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.help.status"), label));
		// The reload line is listed only for senders who could actually run it.
		if (sender.hasPermission("mLottery.admin")) {
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.help.reload"), label));
		}
	}

	private void buy(CommandSender sender, Command command, String label, String[] args) {
		// Player check
		if (!(sender instanceof Player)) {
			sender.sendMessage(Lang.getString("cmd.only_players"));
			return;
		}
		Player pl = (Player) sender;

		int amount = 1;
		Map<String, Integer> participants = Lottery.getInstance().getParticipants();

		// Only a numeric second argument replaces the default of one ticket; a missing or
		// non-numeric one buys a single ticket.
		if (args.length > 1 && NumberUtils.isNumber(args[1])) {
			amount = Integer.parseInt(args[1]);
		}

		// Zero or negative counts are answered with the generic unknown-command message.
		if (amount < 1) {
			sender.sendMessage(Lang.getString("cmd.unknown"));
			return;
		}

		// Limit check
		if (amount > Main.config.getInt("limits.maxPerPlayer") - participants.getOrDefault(pl.getName(), 0)) {
			// Reached when the request exceeds the remaining allowance, maxPerPlayer minus tickets
			// already held; e.g. a limit of 10, holding 7 and asking for 4 gives 4 > 3, so nothing
			// is bought.
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.buy.limit_exceeded"),
					Main.config.getInt("limits.maxPerPlayer")));
			return;
		}

		// Economy check
		if (!Main.economy.has(pl, Main.config.getInt("settings.ticketCost") * amount)) {
			// Reports the shortfall, total cost minus current balance; e.g. cost 100, 3 tickets
			// and a balance of 250 gives 50.
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.buy.no_money"),
					Main.config.getInt("settings.ticketCost") * amount - Main.economy.getBalance(pl.getName())));
			return;
		}

		// Register new tickets
		Lottery.getInstance().registerTickets(pl, amount);
		// Payment is taken after registration. The same limit was checked above, so
		// registerTickets' own limit check passes for this amount.
		Main.economy.withdrawPlayer(pl, Main.config.getInt("settings.ticketCost") * amount);
		// participants is a read-only view of the live map, so the count shown already includes
		// the tickets just registered.
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.buy.success"), amount,
				participants.getOrDefault(pl.getName(), 0)));

		// Counts distinct participants, not tickets; Lottery starts the countdown only once
		// minPlayers names are registered. E.g. with minPlayers 3 and one participant, the message
		// asks for 2 more.
		if (participants.size() < Main.config.getInt("limits.minPlayers")) {
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.buy.need_more_players"),
					Main.config.getInt("limits.minPlayers") - participants.size()));
		}
	}

	private void status(CommandSender sender, Command command, String label, String[] args) {
		// Player check
		if (!(sender instanceof Player)) {
			sender.sendMessage(Lang.getString("cmd.only_players"));
			return;
		}
		Player pl = (Player) sender;

		Map<String, Integer> participants = Lottery.getInstance().getParticipants();

		// Information about lottery session
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.status.participants"), participants.size()));
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.status.buyed"), Lottery.getInstance().getTickets(),
				Lottery.getInstance().getSystemTickets()));
		sender.sendMessage(MessageFormat.format(Lang.getString("cmd.status.pot"), Lottery.getInstance().getPot()));
		// A timer of zero means no countdown is running, so the time-left line is omitted.
		if (Lottery.getInstance().getTimer() > 0) {
			sender.sendMessage(
					MessageFormat.format(Lang.getString("cmd.status.timeleft"), Lottery.getInstance().getTimer()));
		}

		// Personal ticket and chance lines are shown only to senders who hold tickets this
		// session. The chance is computed as in the mGui placeholder.
		if (participants.containsKey(pl.getName())) {
			double chance = new BigDecimal(participants.get(pl.getName())
					/ (double) (Lottery.getInstance().getTickets() + Lottery.getInstance().getSystemTickets()) * 100)
							.setScale(2, RoundingMode.HALF_UP).doubleValue();

			sender.sendMessage(" ");
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.status.tickets"), participants.get(pl.getName())));
			sender.sendMessage(MessageFormat.format(Lang.getString("cmd.status.chance"), chance));
		}
	}

	private void reload(CommandSender sender, Command command, String label, String[] args) {
		// Permission check
		if (!sender.hasPermission("mLottery.admin")) {
			sender.sendMessage(Lang.getString("cmd.no_permissions"));
			return;
		}

		Main.config = Config.get("config.yml");
		// reset clears the tickets, participants and pot, and restarts the countdown at the
		// reloaded sessionDuration.
		Lottery.getInstance().reset();

		// Done
		sender.sendMessage(Lang.getString("cmd.reload.success"));
	}

	private void unknown(CommandSender sender, Command command, String label, String[] args) {
		sender.sendMessage(Lang.getString("cmd.unknown"));
	}

}

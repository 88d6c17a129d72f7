/*
 * Keeps the one running lottery session: per-player ticket counts, the money pot and a countdown
 * in seconds. registerTickets adds tickets and pot money, and it starts the countdown once enough
 * distinct players have joined. tick is called every second from Main; it broadcasts at set
 * seconds and calls roll when the countdown reaches zero. roll draws among player tickets plus
 * virtual system tickets. A draw landing on a system ticket scales the pot by transferCoefficient
 * and keeps it; otherwise the pot is paid to the winner through Main.economy. Every method reads
 * Main.config live, so a config reload takes effect immediately.
 */
package ru.velrira.mlottery.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.velrira.mlottery.Main;
import ru.velrira.mlottery.utils.Lang;

public class Lottery {

	// --------------------------------------------------
	// Singleton Pattern
	// --------------------------------------------------

	private static Lottery instance;

	private Lottery() {
	}

	/**
	 * Lazily creates the single instance on first call; there is no locking.
	 */
	public static Lottery getInstance() {
		if (instance == null) {
			instance = new Lottery();
		}

		return instance;
	}

	// --------------------------------------------------
	// Properties
	// --------------------------------------------------

	private Map<String, Integer> participants = new HashMap<String, Integer>();
	/**
	 * Grows by ticketCost × rewardCoefficient per ticket and carries into the next session when
	 * nobody wins.
	 */
	private double pot;
	private int tickets;
	/**
	 * Running ticket total used inside roll's stream filter; it is a field because the lambda
	 * cannot update a local variable.
	 */
	private int sum;
	/**
	 * Seconds left in the countdown; 0 means idle, and tick then does nothing.
	 */
	private int timer;

	// --------------------------------------------------
	// Methods
	// --------------------------------------------------

	public void reset() {
		sum = 0;
		tickets = 0;
		pot = 0;
		participants.clear();
		// Unlike registerTickets, this starts the countdown straight away, whatever the number of
		// players.
		timer = Main.config.getInt("settings.sessionDuration");
	}

	/**
	 * ticketsStart plus players' tickets times ticketsPercent, truncated by the int cast; e.g. 5 +
	 * (int)(22 × 0.25) = 5 + 5 = 10.
	 */
	public int getSystemTickets() {
		return Main.config.getInt("settings.system.ticketsStart")
				+ (int) (tickets * Main.config.getDouble("settings.system.ticketsPercent"));
	}

	public Map<String, Integer> getParticipants() {
		// Read-only view over the live map, so later registrations show through it.
		return Collections.unmodifiableMap(participants);
	}

	public void registerTickets(Player player, int tickets) {
		if (participants.containsKey(player.getName())) {
			// Re-applies the per-player limit; a request over it returns without adding anything.
			if (tickets > Main.config.getInt("limits.maxPerPlayer") - participants.get(player.getName())) {
				return;
			}
			participants.put(player.getName(), participants.get(player.getName()) + tickets);
		} else {
			participants.put(player.getName(), tickets);
		}

		this.tickets += tickets;
		this.pot += tickets * Main.config.getInt("settings.ticketCost")
				* Main.config.getDouble("settings.rewardCoefficient");

		// The countdown starts only when it is idle and enough distinct players have joined.
		if (participants.size() >= Main.config.getInt("limits.minPlayers") && timer == 0) {
			timer = Main.config.getInt("settings.sessionDuration");
		}
	}

	public double getPot() {
		return pot;
	}

	public int getTickets() {
		return tickets;
	}

	public int getSum() {
		return sum;
	}

	public int getTimer() {
		return timer;
	}

	public void tick() {
		if (timer == 0) {
			return;
		}

		// Broadcast
		switch (timer) {
		// Announces at 90, 60, 30 and 5 seconds remaining, checked before the decrement.
		case 90:
		case 60:
		case 30:
		case 5: {
			Bukkit.broadcastMessage(Lang.getString("system.start1"));
			Bukkit.broadcastMessage(MessageFormat.format(Lang.getString("system.start2"), timer));
			break;
		}
		}

		timer--;
		if (timer == 0) {
			// The draw happens on the same tick the countdown reaches zero.
			roll();
		}
	}

	public void roll() {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		// Draws uniformly from 0 up to, but not including, all player tickets plus system tickets.
		int bound = random.nextInt(tickets + getSystemTickets());
		sum = 0;

		// Accumulate tickets until the drawn number is covered; numbers beyond the players' tickets fall to the system
		Map.Entry<String, Integer> entry = participants.entrySet().stream().filter(v -> {
			// Entries are visited in HashMap order. E.g. A=3, B=2 and 5 system tickets: a bound of
			// 4 reaches sum 5 at B, so B wins; a bound of 7 is never exceeded, so no one wins.
			sum += v.getValue();
			return sum > bound;
		}).findFirst().orElse(null);
		String winner = entry == null ? null : entry.getKey();

		if (winner == null) {
			// The scaled pot stays in place as the start of the next session's pot.
			pot *= Main.config.getDouble("settings.system.transferCoefficient");

			Bukkit.broadcastMessage(Lang.getString("system.no_winner1"));
			Bukkit.broadcastMessage(MessageFormat.format(Lang.getString("system.no_winner2"), pot));
		} else {
			double chance = new BigDecimal(
					participants.get(winner) / (double) (tickets + getSystemTickets()) * 100)
							.setScale(2, RoundingMode.HALF_UP).doubleValue();

			// Pays the whole pot by player name through Vault, then zeroes it.
			Main.economy.depositPlayer(winner, pot);
			Bukkit.broadcastMessage(MessageFormat.format(Lang.getString("system.win"), winner, pot, chance));

			pot = 0;
		}

		// The timer is already 0 here, so the next countdown waits until minPlayers join again.
		tickets = 0;
		participants.clear();
	}

}

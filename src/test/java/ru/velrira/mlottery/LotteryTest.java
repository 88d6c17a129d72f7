/*
 * Drives the plug-in end to end through the stub server. Each test starts from a fresh temp data
 * folder and a cleared lottery session, sends lines as a player or as the console, and compares
 * the exact text each sender received. The configure helper edits the saved config.yml as text and
 * reloads it. The seconds helper advances the scheduler clock, so countdowns and draws run without
 * waiting. The expected numbers imply a ticket price of 100, of which 90 goes into the pot.
 */
package ru.velrira.mlottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.velrira.mlottery.data.Lottery;
import ru.velrira.mlottery.utils.Lang;

class LotteryTest {

	@TempDir
	File folder;

	@BeforeEach
	void enable() throws Exception {
		// A new server starts with a new session
		Field instance = Lottery.class.getDeclaredField("instance");
		// Reflection writes the field whatever its access, and passing null as the target works
		// only because the field is static.
		instance.setAccessible(true);
		instance.set(null, null);
		// Every account not yet touched starts at 1000, and the plug-in's files go under this
		// test's temp folder.
		Server.load(folder, 1000);
	}

	// Everything the sender got since the last call
	private static String run(String line) {
		// A line holding only a name runs no command and just collects what that sender was
		// broadcast meanwhile, which the draw tests rely on.
		Server.Sender sender = Server.run(line);
		String messages = String.join("\n", sender.messages);
		sender.messages.clear();
		return messages;
	}

	/**
	 * Takes old and new text in pairs, so an odd count throws ArrayIndexOutOfBoundsException,
	 * while a search text that is absent is left alone without failing.
	 */
	private static void configure(String... replacements) throws Exception {
		Path path = new File(Main.plugin.getDataFolder(), "config.yml").toPath();
		String yaml = Files.readString(path);
		for (int i = 0; i < replacements.length; i += 2) {
			yaml = yaml.replace(replacements[i], replacements[i + 1]);
		}
		Files.writeString(path, yaml);
		// The reload is sent by the console because it holds every permission in the stub server.
		run("console lottery reload");
	}

	private static void seconds(int seconds) {
		// At 20 ticks a second, seconds(120) runs 2400 ticks, and each tick fires any scheduled
		// task that is due.
		for (int i = 0; i < seconds * 20; i++) {
			Bukkit.getScheduler().tick();
		}
	}

	@Test
	void helpShowsReloadOnlyToAdmins() {
		assertTrue(run("console lottery").contains("/lottery reload"));
		String help = run("Steve lottery");
		assertTrue(help.contains("/lottery buy") && help.contains("/lottery status"));
		assertFalse(help.contains("reload"));
	}

	@Test
	void buyWithdrawsAndRegistersTickets() {
		// Two tickets at 100 each bring 1000 down to 800, and with one participant the session
		// still waits for a second.
		assertEquals("You bought 2 ticket(s), you hold 2 in all.\n1 more player(s) needed to start the session.",
				run("Steve lottery buy 2"));
		assertEquals(800, Main.economy.getBalance("Steve"));
		assertEquals(2, Lottery.getInstance().getTickets());
		// A buy without an amount counts as one ticket.
		assertEquals("You bought 1 ticket(s), you hold 1 in all.", run("Alex lottery buy"));
	}

	@Test
	void statusShowsSessionAndOwnChance() {
		run("Steve lottery buy 2");
		// The pot grows by 90 a ticket: 180 for 2 tickets, then 450 for 5.
		assertEquals("Participants: 1\nTickets: 2 bought by players, 1 of the system\nPot: 180",
				run("Alex lottery status"));
		run("Alex lottery buy 3");
		// Alex's 3 tickets out of 6, the system's included, give 50%.
		assertEquals("Participants: 2\nTickets: 5 bought by players, 1 of the system\nPot: 450\nDraw in 120 seconds\n \n"
				+ "Your tickets: 3\nYour chance: 50%", run("Alex lottery status"));
	}

	@Test
	void reloadReadsConfigAndResetsSession() throws Exception {
		run("Steve lottery buy 2");
		configure("maxPerPlayer: 10", "maxPerPlayer: 3");
		// Steve's 2 tickets are gone, so buying 4 is refused by the new limit of 3 alone.
		assertEquals(0, Lottery.getInstance().getParticipants().size());
		assertEquals("You can hold at most 3 tickets.", run("Steve lottery buy 4"));
	}

	@Test
	void unknownSubcommand() {
		assertEquals("Unknown subcommand or amount.", run("Steve lottery win"));
	}

	@Test
	void countdownAndDrawPayTheWinner() throws Exception {
		// One player is enough and there are no system tickets, so Steve's single ticket holds a
		// 100% chance.
		configure("minPlayers: 2", "minPlayers: 1", "ticketsStart: 1", "ticketsStart: 0", "ticketsPercent: 0.1",
				"ticketsPercent: 0");
		run("Steve lottery buy 1");
		seconds(120);
		assertTrue(run("Steve").endsWith("Steve won the lottery pot of 90 with a chance of 100%!"));
		String console = run("console");
		for (int left : new int[] { 90, 60, 30, 5 }) {
			assertTrue(console.contains("The winner is drawn in " + left + " seconds."));
		}
		// Two lines at each of the four countdowns, then the draw
		assertEquals(9, console.split("\n").length);
		// 1000, less the 100 ticket, plus the 90 pot.
		assertEquals(990, Main.economy.getBalance("Steve"));
	}

	@Test
	void mGuiVariables() {
		run("Steve lottery buy 4");
		run("Alex lottery buy 6");
		// Ten player tickets plus 2 of the system make 12, so Steve's 4 give 33.33.
		String[][] expected = { { "lottery_pot", "900.0" }, { "lottery_tickets", "10" }, { "lottery_system", "2" },
				{ "lottery_participant", "2" }, { "lottery_chance", "33.33" }, { "lottery_buyed", "4" } };
		for (String[] variable : expected) {
			assertEquals(variable[1], run("Steve mgui " + variable[0]));
		}
	}

	@Test
	void refusedForConsoleAndWithoutPermission() {
		assertEquals("Only players can use this command.", run("console lottery buy 1"));
		assertEquals("Only players can use this command.", run("console lottery status"));
		assertEquals("You don't have permission to do that.", run("Steve lottery reload"));
	}

	@Test
	void buyRefusedBeyondLimitsAndMoney() {
		// An amount of 0 is refused as unknown rather than as over the limit.
		assertEquals("Unknown subcommand or amount.", run("Steve lottery buy 0"));
		assertEquals("You can hold at most 10 tickets.", run("Steve lottery buy 11"));
		run("Steve lottery buy 1");
		// 1 + 2147483647 overflows below the limit
		assertEquals("You can hold at most 10 tickets.", run("Steve lottery buy 2147483647"));
		// 1000, less 100 for the first ticket, less 850 leaves 50, which is half of the next
		// ticket's 100.
		Main.economy.depositPlayer("Steve", -850);
		assertEquals("You need 50 more money.", run("Steve lottery buy 1"));
		assertEquals(50, Main.economy.getBalance("Steve"));
		// The refused buy takes no money and adds no ticket.
		assertEquals(1, Lottery.getInstance().getTickets());
	}

	@Test
	void systemWinKeepsPartOfThePot() throws Exception {
		// With a million system tickets against Steve's one, the test expects the system to win,
		// carrying 45 of the 90 pot over to the next draw.
		configure("minPlayers: 2", "minPlayers: 1", "ticketsStart: 1", "ticketsStart: 1000000");
		run("Steve lottery buy 1");
		seconds(120);
		assertTrue(run("Steve").endsWith("The pot of 45 goes to the next draw."));
		assertEquals(45, Lottery.getInstance().getPot());
		// Steve lost only the ticket price: 1000 - 100.
		assertEquals(900, Main.economy.getBalance("Steve"));
	}

	@Test
	void missingMessageKeyPrintsAsKey() {
		assertEquals("no.such.key", Lang.getString("no.such.key"));
	}

}

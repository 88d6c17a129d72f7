/*
 * Passes info messages to the logger of the plugin held in Main.plugin.
 */
package ru.velrira.mlottery.utils;

import ru.velrira.mlottery.Main;

public class Logger {

	public static void info(String message) {
		Main.plugin.getLogger().info(message);
	}

}

/*
 * Loads user-facing messages from messages.properties in the plugin data folder; init must run
 * before getString, and if init fails the bundle stays null.
 */
package ru.velrira.mlottery.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.PropertyResourceBundle;

import ru.velrira.mlottery.Main;

public class Lang {

	private static PropertyResourceBundle messages;
	
	public static void init() {
		try {
			// Passing false keeps an existing copy, so edited messages survive restarts.
			Main.plugin.saveResource("messages.properties", false);
			File file = new File(Main.plugin.getDataFolder(),
					"messages.properties");
			Reader reader = new InputStreamReader(new FileInputStream(file));
			messages = new PropertyResourceBundle(reader);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	public static String getString(String lang_key) {
		// Unknown keys come back unchanged, so "foo" returns "foo".
		if (!messages.containsKey(lang_key)) {
			return lang_key;
		} else return messages.getString(lang_key);
	}
	
}

// Stand-in for Vault's Economy interface, in the forms mLottery calls; an economy plug-in implements it.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {

	boolean has(Player player, double amount);

	double getBalance(String playerName);

	/**
	 * Returns nothing here; Vault's returns an EconomyResponse.
	 */
	void withdrawPlayer(Player player, double amount);

	void depositPlayer(String playerName, double amount);

}

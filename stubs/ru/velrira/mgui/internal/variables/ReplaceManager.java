// Stand-in for mGui's variable manager: plug-ins register replacers, mGui asks them in turn for a player's variable.
package ru.velrira.mgui.internal.variables;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;

public class ReplaceManager {

	public interface Replacer {
		String replace(Player player, String variable);
	}

	private static final ReplaceManager instance = new ReplaceManager();
	private final List<Replacer> replacers = new ArrayList<>();

	public static ReplaceManager getInstance() {
		return instance;
	}

	public void register(Replacer replacer) {
		replacers.add(replacer);
	}

	public String replace(Player player, String variable) {
		return replacers.stream().map(replacer -> replacer.replace(player, variable)).filter(Objects::nonNull)
				.findFirst().orElse(null);
	}

}

// Stand-in for Bukkit's Player: a sender with a name.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}

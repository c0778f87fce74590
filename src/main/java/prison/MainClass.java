/*
 * Runs a prison game on a Nukkit server: players earn gold by breaking blocks while jailed and
 * spend it to get out. Each player's state lives in the plugin config under two keys:
 * "<name>-jailed" holds the jail flag and "<name>" holds the gold balance. The /prison, /free and
 * /spawn commands set or clear the flag and move the player by having the console run a tp
 * command.
 */
package prison;

import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.command.ConsoleCommandSender;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.block.BlockBreakEvent;
import cn.nukkit.plugin.PluginBase;
import cn.nukkit.utils.TextFormat;

public class MainClass extends PluginBase implements Listener{

	@Override
	public void onEnable() {
		saveDefaultConfig();
		// Without this registration the break handler below never receives events.
		getServer().getPluginManager().registerEvents(this,  this);
	}
	
	@Override
	public void onDisable() {
		// Balances and flags are only changed in memory by set, so this write is what keeps them
		// across restarts.
		saveConfig();
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		if (getConfig().getBoolean(e.getPlayer().getName() + "-jailed")) {
			// A missing or non-integer balance starts at 10 rather than being added to, so ten
			// breaks give exactly the 100 that /free needs.
			if (getConfig().isInt(e.getPlayer().getName())) {
				getConfig().set(e.getPlayer().getName(), getConfig().getInt(e.getPlayer().getName())+10);
			} else {
				getConfig().set(e.getPlayer().getName(), 10);
			}
			e.getPlayer().sendMessage("You got prison gold!");	
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders get false back, since every branch needs a player to teleport.
		if (!(sender instanceof Player)) return false;
		if (cmd.getName().equals("free")) {
			Player p = (Player) sender;
			if (getConfig().isInt(p.getName()) && getConfig().getInt(p.getName()) >= 100) {
				p.sendMessage(TextFormat.DARK_GREEN + "You have randsomed yourself from prison!");
				ConsoleCommandSender console = getServer().getConsoleSender();
				// The tp command is sent from the console sender, so it runs with the console's
				// rights rather than the player's.
				String command = "tp " + p.getName() + " " + "130 65 129";
				getServer().dispatchCommand(console, command);
				getConfig().set(p.getName() + "-jailed", false);
				// Only 100 is taken, so a balance of 130 leaves 30.
				getConfig().set(p.getName(), getConfig().getInt(p.getName())-100);
			} else {
				p.sendMessage(TextFormat.RED + "ERROR: You need 100 gold to free yourself!");
			}
		} else if (cmd.getName().equals("prison")) {
			Player p = (Player) sender;
			ConsoleCommandSender console = getServer().getConsoleSender();
			String command = "tp " + p.getName() + " " + "-94 70 -125";
			getServer().dispatchCommand(console, command);
			getConfig().set(p.getName() + "-jailed", true);
		} else if (cmd.getName().equals("spawn")) {
			Player p = (Player) sender;
			ConsoleCommandSender console = getServer().getConsoleSender();
			String command = "tp " + p.getName() + " " + "130 65 129";
			getServer().dispatchCommand(console, command);
			getConfig().set(p.getName() + "-jailed", false);
		}
		return true;
	}
}

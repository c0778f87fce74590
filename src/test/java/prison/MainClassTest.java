/*
 * Tests the prison plugin's commands and block-break handler against a mocked server, with its
 * config kept in a temporary folder. Before each test a new plugin is initialised from its own
 * plugin.yml and enabled. Commands go through run, teleports are checked as console "tp"
 * dispatches, and jail state and gold are read from config under the player's name.
 */
package prison;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import cn.nukkit.*;
import cn.nukkit.command.*;
import cn.nukkit.event.block.BlockBreakEvent;
import cn.nukkit.plugin.PluginDescription;
import cn.nukkit.utils.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainClassTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Deep stubs return the same console sender and plugin manager mock on each call, so verify
	 * can match them.
	 */
	Server server = mock(Server.class, RETURNS_DEEP_STUBS);
	Player player = mock(Player.class);
	BlockBreakEvent event = mock(BlockBreakEvent.class);
	MainClass plugin = new MainClass();
	Config config;

	@Before
	public void enable() throws Exception {
		when(player.getName()).thenReturn("Steve");
		when(event.getPlayer()).thenReturn(player);
		// The data folder is the temporary folder, so config.yml is written there.
		plugin.init(null, server, new PluginDescription(Utils.readFile(plugin.getResource("plugin.yml"))), folder.getRoot(), null);
		plugin.setEnabled(true);
		config = plugin.getConfig();
	}

	void run(String name) {
		// The command's name is used as its label too, and the argument array is always empty.
		plugin.onCommand(player, when(mock(Command.class).getName()).thenReturn(name).getMock(), name, new String[0]);
	}

	void teleported(String place) {
		CommandSender console = server.getConsoleSender();
		verify(server).dispatchCommand(console, "tp Steve " + place);
	}

	@Test
	public void loads() {
		assertEquals("prison.MainClass", plugin.getDescription().getMain());
		assertEquals("[free, prison, spawn]", plugin.getDescription().getCommands().keySet().toString());
		verify(server.getPluginManager()).registerEvents(plugin, plugin);
	}

	@Test
	public void prisonJailsAndSpawnFrees() {
		run("prison");
		teleported("-94 70 -125");
		assertTrue(config.getBoolean("Steve-jailed"));
		run("spawn");
		teleported("130 65 129");
		assertFalse(config.getBoolean("Steve-jailed"));
	}

	@Test
	public void breakingWhileJailedGivesGold() {
		// This break happens before jailing and must give no gold, since the total after the next
		// break is 10.
		plugin.onBlockBreak(event);
		run("prison");
		plugin.onBlockBreak(event);
		assertEquals(10, config.getInt("Steve"));
		plugin.onBlockBreak(event);
		assertEquals(20, config.getInt("Steve"));
		verify(player, times(2)).sendMessage("You got prison gold!");
	}

	@Test
	public void freeCostsHundredGold() {
		run("prison");
		// 99 is one short of the 100 cost, so free fails; at 100 it succeeds and gold resets to 0.
		config.set("Steve", 99);
		run("free");
		verify(player).sendMessage(TextFormat.RED + "ERROR: You need 100 gold to free yourself!");
		assertTrue(config.getBoolean("Steve-jailed"));
		config.set("Steve", 100);
		run("free");
		verify(player).sendMessage(TextFormat.DARK_GREEN + "You have randsomed yourself from prison!");
		teleported("130 65 129");
		assertFalse(config.getBoolean("Steve-jailed"));
		assertEquals(0, config.getInt("Steve"));
	}

	@Test
	public void stopSavesConfig() {
		run("prison");
		plugin.onBlockBreak(event);
		// Disabling must save config.yml, and reading the file again checks that both keys were
		// kept.
		plugin.setEnabled(false);
		config = new Config(folder.getRoot() + "/config.yml");
		assertTrue(config.getBoolean("Steve-jailed"));
		assertEquals(10, config.getInt("Steve"));
	}
}

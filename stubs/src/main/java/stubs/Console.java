// A stand-in for the Bukkit server: its console, which loads one plug-in and plays the players.
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enables the plug-in, then takes one line a tick: players join, move, look, hold, break, hit and
 * place blocks and type commands, as the server console may; the server waits, restarts and stops.
 * See the README.
 */
public class Console {
	private final File pluginFile;
	private final PrintStream out;
	private final Server server = new Server();
	private final World world = server.getWorlds().get(0);
	private final Map<String, Player> players = new HashMap<String, Player>();
	private JavaPlugin plugin;
	private Player player;

	public Console(File pluginFile, PrintStream out) {
		this.pluginFile = pluginFile;
		this.out = out;
	}

	/**
	 * java -jar server.jar PLUGIN_JAR, started from the server's folder.
	 */
	public static void main(String[] args) throws Exception {
		new Console(new File(args[0]), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/**
	 * Plays the lines through a new server, and gives back what it printed.
	 */
	public static String play(File pluginFile, String lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Console(pluginFile, new PrintStream(out, true)).run(new BufferedReader(new StringReader(lines)));
		return out.toString();
	}

	/**
	 * Runs until "stop" or the end of the input, then disables the plug-in.
	 */
	public void run(BufferedReader in) throws Exception {
		Bukkit.setServer(server);
		enable();
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			// Unlike a Bukkit server, whose main thread ticks by itself, the scheduler moves on
			// only here and in "wait"; it jumps to the tick real time has reached, so tasks that
			// fell due since the last line all run now.
			server.getScheduler().tick();
			try {
				perform(words);
			} catch (RuntimeException e) {
				out.println("error: '" + line.trim() + "': " + e);
			}
			Thread.sleep(50);
		}
		server.getPluginManager().disablePlugin(plugin);
	}

	private void perform(String[] words) throws Exception {
		switch (words[0]) {
		case "player" -> {
			player = players.computeIfAbsent(words[1], name -> new Player(name, new Location(world, 0.5, 64, 0.5), out));
			for (String word : Arrays.copyOfRange(words, 2, words.length)) {
				if (word.equals("op")) {
					player.op = true;
				} else {
					player.permissions.add(word);
				}
			}
		}
		case "tp" -> player().location = new Location(world, number(words, 1) + 0.5, number(words, 2), number(words, 3) + 0.5);
		case "look" -> player().lookAt(number(words, 1), number(words, 2), number(words, 3));
		case "hold" -> {
			player().itemInHand = new ItemStack(Material.valueOf(words[1]));
			for (String word : Arrays.copyOfRange(words, 2, words.length)) {
				player.itemInHand.addUnsafeEnchantment(new Enchantment(word), 1);
			}
		}
		case "set" -> block(words).setType(Material.valueOf(words[4]));
		case "get" -> out.println(number(words, 1) + " " + number(words, 2) + " " + number(words, 3) + " " + block(words).getType());
		case "break" -> {
			if (!call(new BlockBreakEvent(block(words), player())).isCancelled()) {
				block(words).setType(Material.AIR);
			}
		}
		case "hit" -> call(new BlockDamageEvent(block(words), player()));
		case "place" -> {
			Block block = block(words);
			Material before = block.getType();
			block.setType(Material.valueOf(words[4]));
			if (call(new BlockPlaceEvent(block, player())).isCancelled()) {
				block.setType(before);
			}
		}
		case "wait" -> {
			long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
			while (System.currentTimeMillis() < end) {
				Thread.sleep(50);
				server.getScheduler().tick();
			}
		}
		case "restart" -> {
			server.getPluginManager().disablePlugin(plugin);
			// Metadata is dropped as on a real restart, where Bukkit keeps it only in memory.
			world.clearMetadata();
			enable();
		}
		case "console" -> command(message -> out.println("[CONSOLE] " + ChatColor.stripColor(message)), Arrays.copyOfRange(words, 1, words.length));
		default -> command(player(), words);
		}
	}

	private void enable() throws Exception {
		plugin = JavaPlugin.load(pluginFile);
		server.getPluginManager().enablePlugin(plugin);
	}
	private void command(CommandSender sender, String[] words) {
		// Only the loaded plug-in is asked; an unknown command becomes an error line, unlike
		// Bukkit, which answers the sender with an unknown-command message.
		if (!words[0].startsWith("/") || !plugin.dispatch(sender, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length))) {
			throw new IllegalArgumentException("unknown line");
		}
	}
	private Player player() {
		if (player == null) {
			throw new IllegalStateException("no player yet: type 'player NAME'");
		}
		return player;
	}
	private Block block(String[] words) {
		return world.getBlockAt(number(words, 1), number(words, 2), number(words, 3));
	}
	private static int number(String[] words, int index) {
		return Integer.parseInt(words[index]);
	}
	private <T extends BlockEvent> T call(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}
}

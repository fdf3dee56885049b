/*
 * Checks the MineralVein plug-in's /min commands, named points and regions, and save files under
 * plugins/MineralVein/bin by running console scripts through Console.play. The tests assert on the
 * printed text, the log and the files left behind. Each test may write config.yml and then plays a
 * script; clean empties the folder before every test, while the runs inside one test share it. The
 * region tests depend on Region.containsBlock taking the corners in either order with the bounds
 * included, and on RegionSet refusing a name that is already taken.
 */
package me.hellfire212.MineralVein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import stubs.Console;

/**
 * Runs the plug-in in the stand-in server, as its console would, from target/scratch.
 */
public class MineralVeinTest
{
	private static final Path FOLDER = Paths.get("plugins/MineralVein");
	/**
	 * Iron waits 1 s and gold 30 s, and degrade 0.0 makes both grow back; useRegions stays false
	 * here and is turned on only in withRegionsOnlyBlocksInsideOneAreHandled.
	 */
	private static final String CONFIG = """
			MineralVein:
			  Cooldowns:
			  - IRON_ORE: 1
			  - GOLD_ORE: 30
			  Degrade:
			  - IRON_ORE: 0.0
			  - GOLD_ORE: 0.0
			  Placeholder: COBBLESTONE
			  mineOriginalOnly: true
			  usePermissions: false
			  useRegions: false
			  DisplayMessages:
			    onBlockBreak: Mined %b, back in %c s.
			    onBlockProspect: Spent %b, back in %r s.
			""";
	private static final String MINE = "player Steve op\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\n";
	/**
	 * This aims the player at 0 64 5 and toggles that block's lock.
	 */
	private static final String LOCK = "tp 0 64 0\nlook 0 64 5\n/min lock\n";

	@Before
	public void clean() throws Exception
	{
		if(Files.exists(FOLDER))
		{
			try(Stream<Path> paths = Files.walk(FOLDER))
			{
				// Reverse order deletes each file before its folder, because File.delete leaves a
				// non-empty folder in place.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private static String run(String config, String script) throws Exception
	{
		// A null config keeps whatever config.yml the previous run of the same test left.
		if(config != null)
		{
			Files.createDirectories(FOLDER);
			Files.writeString(FOLDER.resolve("config.yml"), config);
		}
		return Console.play(new File("../classes"), script);
	}

	@Test
	public void startWarnsAboutAndLeavesOutBadEntries() throws Exception
	{
		List<String> warnings = new ArrayList<String>();
		// The handler collects log messages so the warnings can be checked.
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				warnings.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger.getLogger("Minecraft").addHandler(handler);
		// FOO_ORE and NOPE are no materials, and gold's cooldown and coal's degrade are not
		// numbers; the test expects each to be warned about and left out, while iron's integer
		// degrade 0 is accepted.
		String out = run("""
				MineralVein:
				  Cooldowns:
				  - IRON_ORE: 1
				  - FOO_ORE: 1
				  - GOLD_ORE: soon
				  - COAL_ORE: 1
				  Degrade:
				  - IRON_ORE: 0
				  - GOLD_ORE: 0.0
				  - COAL_ORE: lots
				  Placeholder: NOPE
				""", "player Steve op\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\nset 1 64 5 GOLD_ORE\nset 2 64 5 COAL_ORE\n"
				+ "break 0 64 5\nbreak 1 64 5\nbreak 2 64 5\nget 0 64 5\nget 1 64 5\nget 2 64 5\n");
		// The Minecraft logger is shared by the whole JVM, so the handler is removed before it can
		// collect from later tests.
		Logger.getLogger("Minecraft").removeHandler(handler);
		// Only iron keeps both entries and grows back, into BEDROCK because NOPE was dropped; gold
		// and coal are each left under one list only, so they break to AIR.
		assertTrue(out.endsWith("0 64 5 BEDROCK\n1 64 5 AIR\n2 64 5 AIR\n"));
		assertTrue(warnings.containsAll(List.of("[WARNING] \"FOO_ORE\" is not a valid Material!", "[WARNING] \"soon\" is not a valid Integer!",
				"[WARNING] \"lots\" is not a valid Double!", "[WARNING] \"GOLD_ORE\" is listed under \"Degrade\" but not under \"Cooldowns\"!",
				"[WARNING] \"COAL_ORE\" is listed under \"Cooldowns\" but not under \"Degrade\"!", "[WARNING] \"NOPE\" is not a valid Material!")));
		// The bin folder is made at start, and config.yml gains the useRegions key it lacked.
		assertTrue(Files.isDirectory(FOLDER.resolve("bin")) && Files.readString(FOLDER.resolve("config.yml")).contains("useRegions: false"));
	}

	@Test
	public void minedOreGrowsBackAndIsSavedAfterTheBreak() throws Exception
	{
		// Iron waits 1 s, so it is back after wait 1.5 and is still IRON_ORE after the restart.
		String out = run(CONFIG, MINE + "break 0 64 5\nget 0 64 5\nwait 1.5\nget 0 64 5\nrestart\nget 0 64 5\n");
		assertEquals("[Steve] [MineralVein] Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n0 64 5 IRON_ORE\n0 64 5 IRON_ORE\n", out);
		assertTrue(Files.exists(FOLDER.resolve("bin/activeBlocks.bin")));
		// With degrade 1.0 the same break leaves AIR.
		assertEquals("0 64 5 AIR\n", run(CONFIG.replace("IRON_ORE: 0.0", "IRON_ORE: 1.0"), MINE + "break 0 64 5\nget 0 64 5\n"));
	}

	@Test
	public void hittingAWaitingOreTellsWhatAndHowLongUnlessTurnedOff() throws Exception
	{
		String script = MINE + "set 1 64 5 GOLD_ORE\nbreak 1 64 5\nhit 1 64 5\nhit 0 64 5\n";
		assertTrue(run(CONFIG, script).endsWith("[Steve] [MineralVein] Spent GOLD_ORE, back in 29 s.\n"));
		// With both messages set to 'false' the whole output is empty, the break message included.
		assertEquals("", run(CONFIG.replaceAll("on(\\w+): .*", "on$1: 'false'"), script));
	}

	@Test
	public void commandsListLockAndRefuseUnknownOnes() throws Exception
	{
		// After the lock toggles, foo gets a two-line reply; Alex, who is not an operator, and the
		// console add nothing, so that reply ends the output.
		String out = run(CONFIG, MINE + "/min\n" + LOCK + "/min lock\n/min foo\nplayer Alex\n/min\nconsole /min\n");
		assertTrue(out.startsWith("[Steve] [MineralVein] - Command List\n"));
		assertTrue(out.endsWith("[Steve] [MineralVein] This block is now locked.\n[Steve] [MineralVein] This block is now unlocked.\n"
				+ "[Steve] [MineralVein] 'foo' is not proper command. Type '/ov'\n[Steve]   for help.\n"));
	}

	@Test
	public void pointsAreAddedListedShownAndRemovedOncePerName() throws Exception
	{
		// Steve stands at 1 64 2, which becomes the point's position. The second addp a fails
		// because addPoint keeps the first entry for a name that is taken. After remp, both getp
		// and a second remp fail. The empty list after the restart shows the removal was saved.
		String out = run(CONFIG, "player Steve op\ntp 1 64 2\n/min addp a\n/min addp a\n/min listp\n/min getp a\n/min remp a\n/min getp a\n/min remp a\n"
				+ "restart\n/min listp\n");
		assertEquals("""
				[Steve] [MineralVein] "a" has successfully been added!
				[Steve] [MineralVein] "a" could not be added!
				[Steve] [MineralVein] - Point List
				[Steve] a
				[Steve] a @ (1, 64, 2)
				[Steve] [MineralVein] "a" has successfully been removed!
				[Steve] [MineralVein] "a" does not exist!
				[Steve] [MineralVein] "a" could not be removed!
				[Steve] [MineralVein] - Point List
				[Steve] -- EMPTY --
				""", out);
	}

	@Test
	public void regionsAreAddedFromCoordinatesOrPointsAndKeptInTheBinFolder() throws Exception
	{
		// b is not a point, so getPoint gives a null point, the Region is null and addRegion
		// refuses it. The x is not a number, 1 2 3 4 5 6 succeeds, and r a a fails because r is
		// taken, while s a a works from one point to itself. The second remr s finds nothing.
		String out = run(CONFIG, "player Steve op\ntp 0 64 0\n/min addp a\n/min addr r a b\n/min addr r 1 2 3 4 5 x\n/min addr r 1 2 3 4 5 6\n"
				+ "/min addr r a a\n/min addr s a a\n/min remr s\n/min remr s\nrestart\n/min listr\n/min getr r\n");
		assertEquals("""
				[Steve] [MineralVein] "a" has successfully been added!
				[Steve] [MineralVein] "r" could not be added!
				[Steve] [MineralVein] "r" could not be added!
				[Steve] [MineralVein] "r" has successfully been added!
				[Steve] [MineralVein] "r" could not be added!
				[Steve] [MineralVein] "s" has successfully been added!
				[Steve] [MineralVein] "s" has successfully been removed!
				[Steve] [MineralVein] "s" could not be removed!
				[Steve] [MineralVein] - Region List
				[Steve] r
				[Steve] r @ (1, 2, 3) -> (4, 5, 6)
				""", out);
		// Only r is left after the restart, with its corners in the order given, and it is saved
		// in bin/regions.bin.
		assertTrue(Files.exists(FOLDER.resolve("bin/regions.bin")));
	}

	@Test
	public void withRegionsOnlyBlocksInsideOneAreHandled() throws Exception
	{
		String out = run(CONFIG.replace("useRegions: false", "useRegions: true"), """
				player Steve op
				hold IRON_PICKAXE
				/min addr box 20 70 20 10 64 10
				set 10 64 10 IRON_ORE
				set 20 70 20 IRON_ORE
				set 9 64 10 IRON_ORE
				set 15 71 15 IRON_ORE
				place 9 64 9 IRON_ORE
				/min addr corner 0 0 0 9 64 9
				break 10 64 10
				break 20 70 20
				break 9 64 10
				break 15 71 15
				break 9 64 9
				get 10 64 10
				get 20 70 20
				get 9 64 10
				get 15 71 15
				get 9 64 9
				""");
		// box is given as 20 70 20 to 10 64 10, and between uses min and max, so both corners lie
		// inside. 9 64 10 is one below on x and 15 71 15 one above on y, so those two break to
		// AIR. 9 64 9 was placed before corner covered it, yet it is expected to grow back.
		assertTrue(out.endsWith("10 64 10 COBBLESTONE\n20 70 20 COBBLESTONE\n9 64 10 AIR\n15 71 15 AIR\n9 64 9 COBBLESTONE\n"));
	}

	@Test
	public void silkTouchBreaksUnlockedOresPlainlyAndLockedOnesGrowBack() throws Exception
	{
		String out = run(CONFIG, MINE + "hold IRON_PICKAXE SILK_TOUCH\nbreak 0 64 5\nget 0 64 5\nset 0 64 5 IRON_ORE\n" + LOCK + "break 0 64 5\nget 0 64 5\n"
				+ "/min lock\nrestart\nset 0 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n");
		// The locked ore grows back under silk touch; the second /min lock unlocks it, that state
		// outlasts the restart, and the next silk-touch break leaves AIR.
		assertTrue(out.startsWith("0 64 5 AIR\n") && out.endsWith("Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n"
				+ "[Steve] [MineralVein] This block is now unlocked.\n0 64 5 AIR\n"));
	}

	@Test
	public void placedBlocksDoNotGrowBackAndLoseTheirMarkWhenMined() throws Exception
	{
		String out = run(CONFIG, "player Steve op\nhold IRON_PICKAXE\nplace 0 64 5 IRON_ORE\nplace 1 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n"
				+ "restart\nset 0 64 5 IRON_ORE\nbreak 0 64 5\nbreak 1 64 5\nget 0 64 5\nget 1 64 5\nrestart\nset 1 64 5 IRON_ORE\nbreak 1 64 5\nget 1 64 5\n");
		// Both blocks are placed. After a restart, 0 64 5, mined once already, grows back when set
		// again, so its mark went when it was mined; 1 64 5 still breaks to AIR. After the next
		// restart its mark is gone too, and it grows back.
		assertTrue(out.startsWith("0 64 5 AIR\n") && out.endsWith("0 64 5 COBBLESTONE\n1 64 5 AIR\n[Steve] [MineralVein] Mined IRON_ORE, back in 1 s.\n1 64 5 COBBLESTONE\n"));
	}

	@Test
	public void withPermissionsOnlyMinersAreHandled() throws Exception
	{
		String out = run(CONFIG.replace("usePermissions: false", "usePermissions: true"), "player Bob\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\n"
				+ "break 0 64 5\nget 0 64 5\n/min\nplayer Ann mineralvein.mvMiner\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n");
		// Bob is neither an operator nor holds mineralvein.mvMiner, so his break is plain and /min
		// gets no reply.
		assertEquals("0 64 5 AIR\n[Ann] [MineralVein] Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n", out);
	}

	@Test
	public void restartsKeepWaitingPlacedAndLockedBlocksAndRegions() throws Exception
	{
		String out = run(CONFIG, MINE + """
				set 1 64 5 GOLD_ORE
				break 1 64 5
				set 3 64 5 IRON_ORE
				break 3 64 5
				place 2 64 5 IRON_ORE
				/min addr r 0 0 0 1 1 1
				tp 0 64 0
				look 0 64 5
				/min lock
				restart
				set 4 64 5 IRON_ORE
				look 4 64 5
				/min lock
				place 5 64 5 IRON_ORE
				restart
				wait 1.5
				get 3 64 5
				hit 1 64 5
				/min getr r
				break 2 64 5
				hold IRON_PICKAXE SILK_TOUCH
				look 0 64 5
				break 0 64 5
				get 2 64 5
				get 0 64 5
				""");
		// After two restarts the iron at 3 64 5, which waits 1 s, is back after wait 1.5. Gold
		// still has 20 to 29 s left, region r is listed, the placed 2 64 5 breaks to AIR and the
		// locked 0 64 5 grows back under silk touch.
		assertTrue(out.matches("(?s).*3 64 5 IRON_ORE\n.*Spent GOLD_ORE, back in 2\\d s.\n\\[Steve\\] r @ .*\n2 64 5 AIR\n0 64 5 COBBLESTONE\n"));
	}

	@Test
	public void unreadableSaveFilesAreSkippedAtStart() throws Exception
	{
		Files.createDirectories(FOLDER.resolve("bin"));
		// These files do not deserialize; start must skip them, mine as usual and list an empty
		// region set.
		Files.writeString(FOLDER.resolve("bin/lockedBlocks.bin"), "not a map");
		Files.writeString(FOLDER.resolve("bin/regions.bin"), "not a set");
		String out = run(CONFIG, MINE + "break 0 64 5\nget 0 64 5\n/min listr\n");
		assertTrue(out.endsWith("0 64 5 COBBLESTONE\n[Steve] [MineralVein] - Region List\n[Steve] -- EMPTY --\n"));
	}

	@Test
	public void theFirstVersionsFilesAreUpgradedOnceAndKept() throws Exception
	{
		Files.createDirectories(FOLDER);
		Files.writeString(FOLDER.resolve("config.yml"), CONFIG);
		// This plays a script with the classes compiled in the 001_MineralVein folder on the same
		// data folder, leaving a waiting gold ore, a placed iron ore and a lock in the files it
		// saves there.
		Console.play(new File("../../../001_MineralVein/target/classes"), MINE + "set 1 64 5 GOLD_ORE\nbreak 1 64 5\nplace 2 64 5 IRON_ORE\n"
				+ "tp 0 64 0\nlook 0 64 5\n/mv lock\n");
		String out = run(null, """
				player Steve op
				get 1 64 5
				restart
				restart
				hit 1 64 5
				set 0 64 5 IRON_ORE
				set 2 64 5 IRON_ORE
				hold IRON_PICKAXE
				break 2 64 5
				hold IRON_PICKAXE SILK_TOUCH
				tp 0 64 0
				look 0 64 5
				break 0 64 5
				get 2 64 5
				get 0 64 5
				""");
		// The next start must carry all three over two restarts: gold still waits, 2 64 5 breaks
		// to AIR and the locked 0 64 5 grows back under silk touch.
		assertTrue(out.matches("(?s)1 64 5 COBBLESTONE\n.*Spent GOLD_ORE.*\n2 64 5 AIR\n0 64 5 COBBLESTONE\n"));
		// Afterward the lock and placement files must both sit under bin.
		assertTrue(Files.exists(FOLDER.resolve("bin/lockedBlocks.bin")) && Files.exists(FOLDER.resolve("bin/placedBlocks.bin")));
	}
}

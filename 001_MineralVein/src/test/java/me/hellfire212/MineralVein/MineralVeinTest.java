/*
 * Drives the MineralVein plug-in through console scripts and checks the printed text and the files
 * it leaves in plugins/MineralVein. Each test can write config.yml, hands a script to Console.play
 * with the compiled classes, and asserts on the returned output. JUnit runs clean before every
 * test, so each test starts with no saved state, while runs inside one test share the folder. The
 * expected output shows get printing a block's coordinates and type.
 */
package me.hellfire212.MineralVein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import stubs.Console;

/**
 * Runs the plug-in in the stand-in server, as its console would, from target/scratch.
 */
public class MineralVeinTest {
	/**
	 * A relative path, so it resolves against the working directory the tests run in; it is the
	 * plug-in's data folder, which clean empties.
	 */
	private static final Path FOLDER = Paths.get("plugins/MineralVein");
	/**
	 * Iron waits 1 s and gold 30 s, and both degrade chances are 0.0, which the tests expect
	 * always to grow back; %b, %c and %r become the block type and the seconds, as the expected
	 * messages show.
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
			  DisplayMessages:
			    onBlockBreak: Mined %b, back in %c s.
			    onBlockProspect: Spent %b, back in %r s.
			""";
	/**
	 * The set line puts the ore without marking it, unlike the place line in
	 * placedBlocksDoNotGrowBack.
	 */
	private static final String MINE = "player Steve op\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\n";

	@Before
	public void clean() throws Exception {
		if (Files.exists(FOLDER)) {
			try (Stream<Path> paths = Files.walk(FOLDER)) {
				// Reverse order puts each file before the folder that holds it, because
				// File.delete leaves a non-empty folder in place; failed deletes are ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private static String run(String config, String script) throws Exception {
		// A null config leaves config.yml as it is, either absent so the plug-in writes its
		// defaults, or as the previous run of the same test left it.
		if (config != null) {
			Files.createDirectories(FOLDER);
			Files.writeString(FOLDER.resolve("config.yml"), config);
		}
		// From the working directory, ../classes reaches the compiled plug-in.
		return Console.play(new File("../classes"), script);
	}

	@Test
	public void startWritesTheCommentedDefaultsAndTakesTheOwnersEdits() throws Exception {
		run(null, "");
		String written = Files.readString(FOLDER.resolve("config.yml"));
		assertTrue(written.startsWith("# MineralVein") && written.contains("Placeholder: BEDROCK"));
		// Changing the iron degrade from 0.05 to 0.0 makes the break below grow back every time,
		// so the STONE placeholder shows.
		Files.writeString(FOLDER.resolve("config.yml"), written.replace("BEDROCK", "STONE").replace("IRON_ORE: 0.05", "IRON_ORE: 0.0"));
		assertTrue(run(null, MINE + "break 0 64 5\nget 0 64 5\n").contains("0 64 5 STONE"));
		written = Files.readString(FOLDER.resolve("config.yml"));
		// An equal first and last index means the header appears once, so the second start kept
		// the edited file rather than adding the defaults again.
		assertEquals(written.indexOf("# MineralVein"), written.lastIndexOf("# MineralVein"));
	}

	@Test
	public void minedOreTurnsIntoThePlaceholderAndGrowsBack() throws Exception {
		// With a 1 s cooldown the ore is COBBLESTONE right after the break and IRON_ORE again
		// after wait 1.5.
		String out = run(CONFIG, MINE + "break 0 64 5\nget 0 64 5\nwait 1.5\nget 0 64 5\n");
		assertEquals("[Steve] [Mineral Vein] Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n0 64 5 IRON_ORE\n", out);
	}

	@Test
	public void onlyAPickRatedAtOrAboveTheOreMakesItGrowBack() throws Exception {
		String out = run(CONFIG, """
				player Steve op
				hold STONE_PICKAXE
				set 0 64 5 IRON_ORE
				set 1 64 5 GOLD_ORE
				break 0 64 5
				break 1 64 5
				hold STONE
				set 2 64 5 IRON_ORE
				break 2 64 5
				get 0 64 5
				get 1 64 5
				get 2 64 5
				""");
		// The stone pick makes iron grow back, but the same pick on gold, and a plain STONE in
		// hand on iron, leave AIR.
		assertTrue(out.endsWith("0 64 5 COBBLESTONE\n1 64 5 AIR\n2 64 5 AIR\n"));
	}

	@Test
	public void aLostDegradeRollBreaksPlainly() throws Exception {
		// Degrade 1.0 loses the roll each time, so the ore breaks to AIR and no message is
		// printed.
		assertEquals("0 64 5 AIR\n", run(CONFIG.replace("IRON_ORE: 0.0", "IRON_ORE: 1.0"), MINE + "break 0 64 5\nget 0 64 5\n"));
	}

	@Test
	public void anOreWithNoDegradeOrAWholeNumberDegradeGrowsBack() throws Exception {
		// This drops the iron Degrade entry and writes gold's as the integer 0; both ores are
		// still expected to grow back.
		String config = CONFIG.replace("  - IRON_ORE: 0.0\n", "").replace("GOLD_ORE: 0.0", "GOLD_ORE: 0");
		String out = run(config, MINE + "set 1 64 5 GOLD_ORE\nbreak 0 64 5\nbreak 1 64 5\nget 0 64 5\nget 1 64 5\n");
		assertTrue(out.endsWith("0 64 5 COBBLESTONE\n1 64 5 COBBLESTONE\n"));
	}

	@Test
	public void hittingAWaitingOreTellsWhatAndHowLong() throws Exception {
		String out = run(CONFIG, MINE + "set 1 64 5 GOLD_ORE\nbreak 1 64 5\nhit 1 64 5\nhit 0 64 5\n");
		// Gold waits 30 s and the hit right after the break reports 29; hitting the unmined 0 64 5
		// prints nothing, so the gold line stays last.
		assertTrue(out.endsWith("[Steve] [Mineral Vein] Spent GOLD_ORE, back in 29 s.\n"));
	}

	@Test
	public void theWordFalseTurnsMessagesOff() throws Exception {
		// Both DisplayMessages entries become the quoted word false, and the output then holds
		// only the get line.
		String config = CONFIG.replaceAll("on(\\w+): .*", "on$1: 'false'");
		assertEquals("0 64 5 COBBLESTONE\n", run(config, MINE + "break 0 64 5\nhit 0 64 5\nget 0 64 5\n"));
	}

	@Test
	public void commandsListLockAndRefuseUnknownOnes() throws Exception {
		// The tp and look lines aim the player at 0 64 5, the block /mv lock acts on, and the
		// second lock undoes the first.
		String out = run(CONFIG, MINE + "tp 0 64 0\nlook 0 64 5\n/mv\n/mv lock\n/mv lock\n/mv x\n/mv a b\n");
		assertTrue(out.startsWith("[Steve] [Mineral Vein] - Command List\n"));
		assertTrue(out.contains("[Steve] [Mineral Vein] This block is now locked.\n[Steve] [Mineral Vein] This block is now unlocked.\n"));
		assertTrue(out.contains("[Steve] [Mineral Vein] 'x' is an unknown command. Type '/mv'\n"));
		assertTrue(out.contains("[Steve] [Mineral Vein] 'a' has unknown parameters. Type '/mv'\n"));
	}

	@Test
	public void commandsAnswerOnlyOperatorsOrWithPermissionsAdmins() throws Exception {
		// With usePermissions false, a non-operator and the console get no reply.
		assertEquals("", run(CONFIG, "player Alex\n/mv\nconsole /mv\n"));
		String out = run(CONFIG.replace("usePermissions: false", "usePermissions: true"), "player Steve op\n/mv\nplayer Alex mineralvein.mvAdmin\n/mv lock\n");
		assertTrue(out.startsWith("[Steve] [Mineral Vein] - Command List\n") && out.contains("[Alex] [Mineral Vein] This block is now locked."));
		// The null config keeps usePermissions true from the run above, so Bob, who lacks
		// mineralvein.mvAdmin, gets nothing.
		assertEquals("", run(null, "player Bob\n/mv\n"));
	}

	@Test
	public void silkTouchBreaksUnlockedOresPlainlyAndLockedOnesGrowBack() throws Exception {
		String out = run(CONFIG, MINE + "hold IRON_PICKAXE SILK_TOUCH\nbreak 0 64 5\nget 0 64 5\n"
				+ "set 0 64 5 IRON_ORE\ntp 0 64 0\nlook 0 64 5\n/mv lock\nbreak 0 64 5\nget 0 64 5\n");
		// Under silk touch an unlocked ore breaks to AIR, but after /mv lock the same break grows
		// back with a message.
		assertTrue(out.startsWith("0 64 5 AIR\n") && out.endsWith("Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n"));
	}

	@Test
	public void placedBlocksDoNotGrowBack() throws Exception {
		// The place line, unlike set, marks the block, so mining it leaves AIR even with degrade
		// 0.0.
		assertEquals("0 64 5 AIR\n", run(CONFIG, "player Steve op\nhold IRON_PICKAXE\nplace 0 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n"));
	}

	@Test
	public void withPermissionsOnlyMinersAreHandled() throws Exception {
		String config = CONFIG.replace("usePermissions: false", "usePermissions: true");
		String out = run(config, "player Bob\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n"
				+ "player Ann mineralvein.mvMiner\nhold IRON_PICKAXE\nset 0 64 5 IRON_ORE\nbreak 0 64 5\nget 0 64 5\n");
		// Bob lacks mineralvein.mvMiner, so his break is plain and silent; Ann has it and gets the
		// regrowth at the same spot.
		assertEquals("0 64 5 AIR\n[Ann] [Mineral Vein] Mined IRON_ORE, back in 1 s.\n0 64 5 COBBLESTONE\n", out);
	}

	@Test
	public void restartKeepsLockedWaitingAndPlacedBlocks() throws Exception {
		String out = run(CONFIG, """
				player Steve op
				hold IRON_PICKAXE
				set 1 64 5 GOLD_ORE
				break 1 64 5
				set 0 64 5 IRON_ORE
				tp 0 64 0
				look 0 64 5
				/mv lock
				place 2 64 5 IRON_ORE
				restart
				restart
				hit 1 64 5
				break 2 64 5
				get 2 64 5
				hold IRON_PICKAXE SILK_TOUCH
				break 0 64 5
				get 0 64 5
				""");
		// After two restarts in a row the gold timer must still show 20 to 29 s left, the placed 2
		// 64 5 must break to AIR and the locked 0 64 5 must grow back under silk touch.
		assertTrue(out.matches("(?s).*Spent GOLD_ORE, back in 2\\d s.\n2 64 5 AIR\n.*0 64 5 COBBLESTONE\n"));
		// Reading the saved files back must print no error.
		assertFalse(out.contains("error"));
	}

	@Test
	public void anOreGrownBackBeforeAStopIsNotResetAtTheNextStart() throws Exception {
		// The ore grows back during the wait after the first restart and is then set to STONE;
		// after the second restart the hit prints nothing and 0 64 5 stays STONE, so no timer from
		// before the stop puts iron back.
		String out = run(CONFIG, MINE + "break 0 64 5\nrestart\nwait 1.5\nset 0 64 5 STONE\nrestart\nhit 0 64 5\nwait 1.5\nget 0 64 5\n");
		assertTrue(out.endsWith("back in 1 s.\n0 64 5 STONE\n"));
	}

	@Test
	public void anUnreadableSaveFileIsSkippedAtStart() throws Exception {
		Files.createDirectories(FOLDER);
		// The save file is not a serialized map, but the plug-in must start anyway and mine as
		// usual.
		Files.writeString(FOLDER.resolve("lockedBlocks.bin"), "not a map");
		assertTrue(run(CONFIG, MINE + "break 0 64 5\nget 0 64 5\n").endsWith("0 64 5 COBBLESTONE\n"));
	}
}

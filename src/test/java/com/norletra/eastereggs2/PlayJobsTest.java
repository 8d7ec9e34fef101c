/*
 * Plays through world choice, level choice and whole boards of world 1, checking the screens,
 * stored progress and sounds each step leads to. game.board() gives the board as a grid of egg
 * kinds. Planner predicts what a tap does, so the game's board is compared with the planner's.
 * groupToTap, find and hasGroup scan that grid cell by cell, and groupToTap replaces boards that
 * offer no useful move. Progress is set through GameConfig right after start and before the first
 * wait, so the screens shown later can read it.
 */
package com.norletra.eastereggs2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.norletra.core.GameState;
import com.norletra.core.MenuItem;
import com.norletra.core.scene.SceneNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Choosing a world and a level, and playing it to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlayJobsTest {
	private final GameDriver game = new GameDriver();

	@Before
	public void quiet() {
		// The game logs every egg that moves: kept out of the output, which would slow the runs.
		ShadowLog.stream = null;
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void worldScreenShowsProgressLocksAndOpensWorld1() throws Exception {
		game.start();
		// The 50% checked below goes with max level 35 out of world 1's 70 levels; the other
		// worlds show 0%.
		GameConfig.getInstance().setMaxLevel(1, 35);
		game.waitMs(2000);
		game.tap(242, 477);
		game.waitMs(1000);
		assertTrue(game.state() instanceof StateChooseWorld);
		assertEquals(game.activity.getString(R.string.IDS_TITLE_CHOOSE_WORLD), GameDriver.text(game.state(), "mTopText"));
		List<SceneNode> worlds = game.panelItems();
		assertEquals(3, worlds.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 0 ? "50%" : "0%", GameDriver.text(ReflectionHelpers.getField(worlds.get(i), "mNormal"), "mText"));
		}

		// Per the dialog that follows, this point hits world 2, which is still locked.
		game.tap(302, 490);
		game.waitMs(100);
		assertTrue(game.describeDialog().startsWith("message: " + game.activity.getString(R.string.IDS_MSG_WORLD2_LOCKED)));
		game.button(AlertDialog.BUTTON_POSITIVE);
		// The panel is scrolled up before world 3 is tapped through its node.
		game.drag(240, 650, 240, 150);
		game.waitMs(1000);
		game.tapNode(worlds.get(2));
		game.waitMs(100);
		assertTrue(game.describeDialog().startsWith("message: " + game.activity.getString(R.string.IDS_MSG_WORLD3_LOCKED)));
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.state() instanceof StateChooseWorld);

		game.tapNode(worlds.get(0));
		game.waitMs(1000);
		assertTrue(game.state() instanceof StateChooseLevel);
		// Back steps one screen at a time: level grid, then worlds, then main menu.
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.state() instanceof StateChooseWorld);
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.state() instanceof StateMainMenu);
	}

	@Test
	public void levelGridScrollsIgnoresLockedLevelsAndPlaysOpenOnes() throws Exception {
		game.start();
		// Levels 1 to 3 are open, and level 1 has 2 eggs stored, which its tile shows as 2 stars.
		GameConfig.getInstance().setMaxLevel(1, 3);
		GameConfig.getInstance().setLastLevel(1, 3);
		GameConfig.getInstance().setEggsCount(1, 1, 2);
		game.waitMs(2000);
		game.tap(242, 477);
		game.waitMs(1000);
		game.tap(206, 190);
		game.waitMs(1000);
		List<SceneNode> levels = game.panelItems();
		assertEquals(70, levels.size());
		assertEquals(2, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(levels.get(0), "mNormal"), "mStarsCount"));

		// Index 4 is level 5, past max level 3, so the tap does nothing and the grid stays.
		game.tapNode(levels.get(4));
		game.waitMs(1000);
		assertTrue("level 5 is locked", game.state() instanceof StateChooseLevel);
		float y = levels.get(0).getCoordsY();
		game.drag(240, 600, 240, 400);
		game.waitMs(1000);
		assertTrue("dragging up scrolls the grid", levels.get(0).getCoordsY() < y - 100);
		float dragged = levels.get(0).getCoordsY();
		// Only 40 px in two steps, yet the grid must move over 100 px, so it keeps going after
		// release.
		game.drag(240, 700, 240, 660, 2);
		game.waitMs(1500);
		assertTrue("a brief drag low on the screen, the same way, flings on", levels.get(0).getCoordsY() < dragged - 100);
		// A long downward drag brings the grid back to its top, with the first tile within half a
		// pixel of where it started.
		game.drag(240, 200, 240, 700);
		game.waitMs(1000);
		assertEquals(y, levels.get(0).getCoordsY(), 0.5f);

		// Index 1 is level 2, which is open, so play starts on level 2.
		game.tapNode(levels.get(1));
		game.waitMs(2500);
		assertTrue(game.state() instanceof StatePlay);
		assertEquals(2, GameManager.getInstance().getPlayer().getLevel());
	}

	@Test
	public void tapOnGroupBreaksItAndEggsFallWhileALoneEggStays() throws Exception {
		game.start();
		game.playWorld1();
		assertEquals("level 1: 4 columns", 4, game.fields()[0].length);
		assertEquals("of two kinds of eggs", 2, Arrays.stream(game.board()).flatMapToInt(Arrays::stream).distinct().count());

		int[] group = groupToTap();
		int[][] before = game.board();
		int eggs = game.eggs();
		// The planner works on a copy of the board from before the tap, so its group size and
		// predicted board do not depend on the game.
		int size = planner(before).groupSize(before, group[0], group[1]);
		game.forgetSounds();
		game.tapField(group[0], group[1]);
		game.waitMs(1500);
		assertArrayEquals("the group breaks, the eggs above fall, empty columns close up",
				planner(before).after(before, group[0], group[1]), game.board());
		assertEquals(eggs - size, game.eggs());
		assertTrue(game.played(R.raw.balls_break));
		// Breaking one group counts as exactly one move.
		assertEquals(1, GameManager.getInstance().getPlayer().getMoves());

		int[] lone = null;
		// Plays for up to 30 rounds until some egg stands alone. Each round either leaves an end
		// screen for the next board or breaks the first group found.
		for (int n = 0; n < 30 && lone == null; n++) {
			if (!(game.state() instanceof StatePlay)) {
				game.tapItem(game.state() instanceof StateTryAgain ? "mMenuNewBoard" : "mMenuNextLevel");
				game.waitMs(3500);
			} else if ((lone = find(1)) == null) {
				int[] any = find(2);
				game.tapField(any[0], any[1]);
				game.waitMs(1500);
			}
		}
		assertNotNull("a lone egg within 30 taps", lone);
		before = game.board();
		int moves = GameManager.getInstance().getPlayer().getMoves();
		game.tapField(lone[0], lone[1]);
		game.waitMs(1500);
		// A lone egg neither changes the board nor counts as a move.
		assertArrayEquals("a lone egg stays", before, game.board());
		assertEquals(moves, GameManager.getInstance().getPlayer().getMoves());
	}

	@Test
	public void undoBringsBackTheBoardBeforeTheLastMove() throws Exception {
		game.start();
		game.playWorld1();
		SceneNode undo = ReflectionHelpers.getField(GameManager.getInstance(), "mTopMenuUndoItem");
		// Undo starts disabled because nothing has been played yet.
		assertFalse(((MenuItem) undo).isEnabled());

		int[] group = groupToTap();
		int[][] before = game.board();
		game.tapField(group[0], group[1]);
		game.waitMs(1500);
		assertTrue(((MenuItem) undo).isEnabled());
		// With one move made, undo restores the grid, sets moves back to 0 and disables itself
		// again.
		game.tapNode(undo);
		game.waitMs(500);
		assertArrayEquals(before, game.board());
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());
		assertFalse(((MenuItem) undo).isEnabled());

		game.tapField(group[0], group[1]);
		game.waitMs(1500);
		// Once a move exists, the options menu offers undo first, and choosing it works like the
		// undo item.
		game.key(KeyEvent.KEYCODE_MENU);
		assertEquals(game.activity.getString(R.string.IDS_UNDO_MOVE), shadowOf((AlertDialog) game.dialog()).getItems()[0]);
		game.choose(0);
		game.waitMs(500);
		assertArrayEquals(before, game.board());
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());
	}

	@Test
	public void optionsMenuOffersAndDoesRestartNewBoardMainMenu() throws Exception {
		game.start();
		game.playWorld1();
		game.key(KeyEvent.KEYCODE_MENU);
		// Before any move the menu has three entries; after a move, undo is added in front, making
		// four.
		assertArrayEquals(new CharSequence[] { game.activity.getString(R.string.IDS_RESTART_BOARD),
				game.activity.getString(R.string.IDS_NEW_BOARD), game.activity.getString(R.string.IDS_MAIN_MENU) },
				shadowOf((AlertDialog) game.dialog()).getItems());
		// The board object is compared by identity, so New board must create a different object.
		Object board = ReflectionHelpers.getField(GameManager.getInstance(), "mBoard");
		game.choose(1);
		game.waitMs(2500);
		assertNotSame("New board deals a new one", board, ReflectionHelpers.getField(GameManager.getInstance(), "mBoard"));

		int[] group = groupToTap();
		int[][] dealt = game.board();
		game.tapField(group[0], group[1]);
		game.waitMs(1500);
		game.tapNode(ReflectionHelpers.getField(GameManager.getInstance(), "mTopMenuItem"));
		game.waitMs(100);
		CharSequence[] items = shadowOf((AlertDialog) game.dialog()).getItems();
		assertEquals(4, items.length);
		assertEquals(game.activity.getString(R.string.IDS_UNDO_MOVE), items[0]);
		// With undo at index 0, index 1 is now Restart board, not New board as before the move.
		game.choose(1);
		game.waitMs(2500);
		// Restart gives back the grid as it was dealt, before the move.
		assertArrayEquals("Restart board deals the same board again", dealt, game.board());
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());

		// Restart left no move to undo, so index 2 is Main menu.
		game.key(KeyEvent.KEYCODE_MENU);
		game.choose(2);
		game.waitMs(100);
		assertTrue(game.state() instanceof StateMainMenu);
	}

	@Test
	public void completedLevelStoresProgressAndNextLevelPlaysIt() throws Exception {
		game.start();
		game.playWorld1();
		game.forgetSounds();
		// Up to 10 boards are tried; any result other than StateNextLevel means none was
		// completed.
		GameState done = game.playUntil(StateNextLevel.class, true, 10);
		assertTrue("level 1 completed within 10 boards", done instanceof StateNextLevel);

		assertTrue(game.played(R.raw.level_finished));
		List<String> titles = Arrays.asList(game.activity.getString(R.string.IDS_TITLE_GOOD_JOB),
				game.activity.getString(R.string.IDS_TITLE_VERY_NICE), game.activity.getString(R.string.IDS_TITLE_CONGRATULATIONS),
				game.activity.getString(R.string.IDS_TITLE_GREAT), game.activity.getString(R.string.IDS_TITLE_FANTASTIC),
				game.activity.getString(R.string.IDS_TITLE_PERFECT));
		assertTrue(titles.contains(GameDriver.text(done, "mText1")));
		assertEquals(game.activity.getString(R.string.IDS_TITLE_LEVEL_COMPLETED), GameDriver.text(done, "mText2"));
		Player player = GameManager.getInstance().getPlayer();
		// The end screen has one egg node per earned egg, so the count of non-null mEgg fields
		// must equal the player's eggs.
		int eggs = 0;
		for (String egg : new String[] { "mEgg1", "mEgg2", "mEgg3" }) {
			eggs += (ReflectionHelpers.getField(done, egg) != null) ? 1 : 0;
		}
		assertEquals(player.getEggs(), eggs);
		// Completing level 1 stores its eggs and moves, and makes level 2 both the highest open
		// level and the last one played.
		assertEquals(player.getEggs(), GameConfig.getInstance().getEggsCount(1, 1));
		assertEquals(player.getMoves(), GameConfig.getInstance().getMovesRecord(1, 1));
		assertEquals(2, GameConfig.getInstance().getMaxLevel(1));
		assertEquals(2, GameConfig.getInstance().getLastLevel(1));

		// Back on this end screen goes on to level 2 after the transition.
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitMs(3500);
		assertTrue(game.state() instanceof StatePlay);
		assertEquals(2, player.getLevel());
	}

	@Test
	public void failedLevelOffersTryAgainAndNewBoard() throws Exception {
		game.start();
		game.playWorld1();
		int[][] dealt = game.board();
		// Plays boards aiming to fail; if one is completed anyway, the next level starts and dealt
		// follows the new board, so the Try again check compares against the right board.
		for (int n = 0; n < 10 && !(game.state() instanceof StateTryAgain); n++) {
			game.playBoard(false);
			if (game.state() instanceof StateNextLevel) {
				game.tapItem("mMenuNextLevel");
				game.waitMs(3500);
				dealt = game.board();
			}
		}
		assertTrue("a level failed within 10 boards", game.state() instanceof StateTryAgain);
		assertEquals(game.activity.getString(R.string.IDS_TITLE_NO_MORE_MOVES), GameDriver.text(game.state(), "mText1"));
		assertEquals(game.activity.getString(R.string.IDS_TITLE_LEVEL_FAILED), GameDriver.text(game.state(), "mText2"));
		assertTrue(game.played(R.raw.level_failed));

		game.key(KeyEvent.KEYCODE_BACK);
		game.waitMs(3500);
		assertTrue(game.state() instanceof StatePlay);
		// Back on the fail screen is Try again: the same board as dealt and zero moves.
		assertArrayEquals("Try again deals the same board", dealt, game.board());
		assertEquals(0, GameManager.getInstance().getPlayer().getMoves());

		// The board is identical, so the same planned taps must fail it again.
		game.playBoard(false);
		assertTrue("the same taps fail it again", game.state() instanceof StateTryAgain);
		Object board = ReflectionHelpers.getField(GameManager.getInstance(), "mBoard");
		game.tapItem("mMenuNewBoard");
		game.waitMs(1000);
		assertTrue(game.state() instanceof StatePlay);
		assertNotSame(board, ReflectionHelpers.getField(GameManager.getInstance(), "mBoard"));
	}

	@Test
	public void completingTheLastLevelOfAWorldShowsAllLevelsDone() throws Exception {
		game.start();
		// Jumps straight to level 70, the world's last, so completing it leads to the
		// all-levels-done screen instead of a next level.
		GameConfig.getInstance().setMaxLevel(1, 70);
		GameConfig.getInstance().setLastLevel(1, 70);
		game.playWorld1();
		assertEquals(70, GameManager.getInstance().getPlayer().getLevel());

		GameState done = game.playUntil(StateLevelsDone.class, true, 6);
		assertTrue("level 70 completed within 6 boards", done instanceof StateLevelsDone);
		assertEquals(game.activity.getString(R.string.IDS_TITLE_GREAT_WORK), GameDriver.text(done, "mText1"));
		assertEquals(game.activity.getString(R.string.IDS_TITLE_ALL_LEVELS_DONE), GameDriver.text(done, "mText2"));
		// Back from that screen returns to the main menu, not to play.
		game.key(KeyEvent.KEYCODE_BACK);
		game.waitMs(100);
		assertTrue(game.state() instanceof StateMainMenu);
	}

	@Test
	public void backWhilePlayingAsksBeforeLeavingTheGame() throws Exception {
		game.start();
		game.playWorld1();
		// Back during play asks first; No keeps playing and Yes goes to the main menu.
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.describeDialog().startsWith("message: " + game.activity.getString(R.string.IDS_TITLE_EXIT_GAME)));
		game.button(AlertDialog.BUTTON_NEGATIVE);
		assertNull(game.dialog());
		assertTrue("No stays", game.state() instanceof StatePlay);

		game.key(KeyEvent.KEYCODE_BACK);
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue("Yes goes to the main menu", game.state() instanceof StateMainMenu);
	}

	private static Planner planner(int[][] board) {
		// Columns are taken from the first row, so every row is assumed to be as long as row 0.
		return new Planner(board.length, board[0].length);
	}

	/** The first egg whose group has one egg (size 1) or more (size 2), or null. */
	private int[] find(int size) {
		// Scans rows top to bottom and left to right; each cell gets a fresh planner that only
		// reads the group there.
		int[][] board = game.board();
		for (int r = 0; r < board.length; r++) {
			for (int c = 0; c < board[r].length; c++) {
				int n = planner(board).groupSize(board, r, c);
				if (size == 1 ? n == 1 : n > 1) {
					return new int[] { r, c };
				}
			}
		}
		// null when no cell matches, for example when size is 2 and the board holds only lone
		// eggs.
		return null;
	}

	/**
	 * An egg of a group whose breaking leaves another group, so that play goes on; a board without
	 * one is replaced by a new board (at most 10 times).
	 */
	private int[] groupToTap() throws Exception {
		// A failed board is replaced through the fail screen. Otherwise the board is searched, and
		// if no tap leaves a later move, options item 1 (New board before any move) deals another.
		for (int n = 0; n < 10; n++) {
			if (game.state() instanceof StateTryAgain) {
				game.tapItem("mMenuNewBoard");
				game.waitMs(3500);
				continue;
			}
			int[][] board = game.board();
			for (int r = 0; r < board.length; r++) {
				for (int c = 0; c < board[r].length; c++) {
					// Both the tap and the board after it need a group, so a board with a single
					// pair does not qualify, but one with two separate pairs does.
					if (planner(board).groupSize(board, r, c) > 1 && hasGroup(planner(board).after(board, r, c))) {
						return new int[] { r, c };
					}
				}
			}
			game.key(KeyEvent.KEYCODE_MENU);
			game.choose(1);
			game.waitMs(2500);
		}
		// Ten boards in a row without such a tap fail the test.
		throw new AssertionError("no board with two moves in 10");
	}

	/**
	 * Returns true as soon as any cell belongs to a group of two or more.
	 */
	private static boolean hasGroup(int[][] board) {
		for (int r = 0; r < board.length; r++) {
			for (int c = 0; c < board[r].length; c++) {
				if (planner(board).groupSize(board, r, c) > 1) {
					return true;
				}
			}
		}
		return false;
	}
}

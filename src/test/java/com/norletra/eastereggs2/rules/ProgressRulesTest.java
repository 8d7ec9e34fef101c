package com.norletra.eastereggs2.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.norletra.core.Core;
import com.norletra.eastereggs2.BoardSkin;
import com.norletra.eastereggs2.DlgSettings;
import com.norletra.eastereggs2.GameConfig;
import com.norletra.eastereggs2.GameManager;
import com.norletra.eastereggs2.Level;
import com.norletra.eastereggs2.LevelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules of a player's progress: the levels each world deals, when a level ends and with how
 * many eggs, what a finish stores and unlocks, when worlds open, and what the settings dialog saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ProgressRulesTest extends GameHost {
	private static final int DONE = GameManager.STATE_LEVEL_FINISHED;
	private static final int FAIL = GameManager.STATE_LEVEL_FAILED;

	/** Each world's levels get the columns and type counts of LevelManager's formulas, rows that fill the height, and type counts that cover the board. */
	@Test
	public void levelsGetTheirWorldsSizesAndTypeCounts() {
		BoardSkin.getInstance().restore();
		BoardSkin.getInstance().scale(1, 45, 60);
		float factor = BoardSkin.getInstance().getFieldIconFactor();
		int[][] table = { // world, level, columns, types
				{ 1, 1, 4, 2 }, { 1, 2, 4, 3 }, { 1, 8, 7, 3 }, { 1, 9, 7, 4 }, { 1, 18, 10, 4 },
				{ 1, 19, 11, 2 }, { 1, 22, 11, 5 }, { 1, 70, 23, 5 },
				{ 2, 1, 4, 2 }, { 2, 4, 4, 5 }, { 2, 5, 5, 2 }, { 2, 20, 8, 5 }, { 2, 21, 8, 2 }, { 2, 25, 8, 6 }, { 2, 60, 15, 6 },
				{ 3, 1, 4, 2 }, { 3, 4, 4, 5 }, { 3, 5, 5, 2 }, { 3, 20, 8, 5 }, { 3, 21, 8, 2 }, { 3, 25, 8, 6 }, { 3, 60, 15, 6 } };
		LevelManager levels = new LevelManager(640);
		for (int[] row : table) {
			String at = "world " + row[0] + " level " + row[1];
			Core.getRandom().setSeed(row[1]);
			levels.setCurrentWorld(row[0]);
			levels.generateLevel(row[0], row[1]);
			Level level = levels.getCurrentLevel();
			assertEquals(at, row[1], level.getNumber());
			assertEquals(at, row[2], level.getCols());
			assertEquals(at, row[3], level.getTypesCount());
			// A field is as high as the icon factor times its width; world 3 leaves room for one more column.
			int fieldHeight = (int) (factor * (480 / (row[0] == 3 ? row[2] + 1 : row[2])));
			int rows = level.getRows();
			assertTrue(at + ": " + rows + " rows", rows * fieldHeight <= 640 && (rows + 1) * fieldHeight > 640);
			int[] counts = level.getFieldsTypesCount();
			assertEquals(at, row[3], counts.length);
			int sum = 0;
			for (int n : counts) {
				assertTrue(at, n > 0);
				sum += n;
			}
			assertEquals(at, rows * row[2], sum);
		}
	}

	private GameManager game(int world, int types, int cols, int rows, int number) {
		GameManager game = GameManager.getInstance();
		ReflectionHelpers.setField(game, "mCurrentWorld", world);
		Level level = ((LevelManager) ReflectionHelpers.getField(game, "mLevelManager")).getCurrentLevel();
		level.setTypesCount(types);
		level.setCols(cols);
		level.setRows(rows);
		level.setNumber(number);
		return game;
	}

	private static void play(GameManager game, int moves, int left) {
		game.restartLevel();
		game.getPlayer().setMoves(moves);
		game.getPlayer().setRemainedBlocks(left);
		game.update();
	}

	/**
	 * With no move left a level ends: finished within the threshold (world 1: 2 or 3 types 2 left,
	 * 4 types 4, 5 types by area; worlds 2 and 3: 6 types 4, 5 types 3, else 2), else failed; eggs
	 * 3, 2, 1 for 0, 1, 2 left, else 0. While a move is left it goes on.
	 */
	@Test
	public void aLevelEndsAtItsWorldsThresholdWithItsEggs() {
		int[][] table = { // world, types, columns, rows, eggs left, state, golden eggs
				{ 1, 2, 5, 5, 0, DONE, 3 }, { 1, 2, 5, 5, 1, DONE, 2 }, { 1, 2, 5, 5, 2, DONE, 1 }, { 1, 2, 5, 5, 3, FAIL, 0 },
				{ 1, 3, 5, 5, 2, DONE, 1 }, { 1, 3, 5, 5, 3, FAIL, 0 },
				{ 1, 4, 5, 5, 0, DONE, 3 }, { 1, 4, 5, 5, 3, DONE, 0 }, { 1, 4, 5, 5, 4, DONE, 0 }, { 1, 4, 5, 5, 5, FAIL, 0 },
				// 400 fields: 3 eggs below 5 left, 2 below 7, 1 below 9, 0 below 11.
				{ 1, 5, 20, 20, 4, DONE, 3 }, { 1, 5, 20, 20, 6, DONE, 2 }, { 1, 5, 20, 20, 8, DONE, 1 },
				{ 1, 5, 20, 20, 10, DONE, 0 }, { 1, 5, 20, 20, 11, FAIL, 0 },
				{ 2, 6, 8, 8, 4, DONE, 0 }, { 2, 6, 8, 8, 5, FAIL, 0 }, { 2, 5, 8, 8, 3, DONE, 0 }, { 2, 5, 8, 8, 4, FAIL, 0 },
				{ 2, 4, 8, 8, 2, DONE, 1 }, { 2, 4, 8, 8, 3, FAIL, 0 }, { 2, 2, 4, 6, 0, DONE, 3 }, { 2, 3, 4, 6, 1, DONE, 2 },
				{ 2, 3, 4, 6, 3, FAIL, 0 },
				{ 3, 6, 8, 8, 4, DONE, 0 }, { 3, 6, 8, 8, 5, FAIL, 0 }, { 3, 5, 8, 8, 3, DONE, 0 }, { 3, 5, 8, 8, 4, FAIL, 0 },
				{ 3, 4, 8, 8, 2, DONE, 1 }, { 3, 4, 8, 8, 3, FAIL, 0 }, { 3, 2, 4, 6, 0, DONE, 3 }, { 3, 3, 4, 6, 1, DONE, 2 },
				{ 3, 3, 4, 6, 3, FAIL, 0 } };
		// Two different eggs side by side: no move is left.
		ReflectionHelpers.setField(GameManager.getInstance(), "mBoard", board(1, 1, 2, 1, 1));
		for (int[] row : table) {
			String at = "world " + row[0] + ", " + row[1] + " types, " + row[4] + " left";
			GameManager game = game(row[0], row[1], row[2], row[3], 3);
			play(game, 10, row[4]);
			assertEquals(at, row[5], game.getState());
			if (row[5] == DONE) {
				assertEquals(at, row[6], game.getPlayer().getEggs());
			}
		}

		ReflectionHelpers.setField(GameManager.getInstance(), "mBoard", board(1, 1, 2, 2));
		for (int world = 1; world <= 3; world++) {
			GameManager game = game(world, 2, 4, 6, 3);
			play(game, 10, 0);
			assertEquals("world " + world, GameManager.STATE_LEVEL_STARTED, game.getState());
		}
	}

	/** A finish stores the moves only when fewer and the eggs only when more, unlocks the next level and makes it the last one, never past the world's end. */
	@Test
	public void aFinishKeepsOnlyBetterRecordsAndUnlocksTheNextLevel() {
		GameConfig config = GameConfig.getInstance();
		ReflectionHelpers.setField(GameManager.getInstance(), "mBoard", board(1, 1, 2, 1, 1));
		int[][] rounds = { // moves, eggs left, stored record, stored eggs
				{ 9, 2, 9, 1 }, { 12, 0, 9, 3 }, { 7, 2, 7, 3 } };
		for (int i = 0; i < rounds.length; i++) {
			GameManager game = game(1, 2, 5, 5, 5);
			play(game, rounds[i][0], rounds[i][1]);
			assertEquals("round " + i, DONE, game.getState());
			assertEquals("round " + i, rounds[i][2], config.getMovesRecord(1, 5));
			assertEquals("round " + i, rounds[i][3], config.getEggsCount(1, 5));
			assertEquals("round " + i, 6, config.getMaxLevel(1));
			if (i == 0) {
				assertEquals(6, config.getLastLevel(1));
			}
		}

		for (int world = 1; world <= 3; world++) {
			int last = config.getMaxLevels(world);
			play(game(world, 2, 5, 5, last), 3, 0);
			assertEquals("world " + world, last, config.getMaxLevel(world));
			assertEquals("world " + world, 3, config.getEggsCount(world, last));
		}
	}

	/** World 2 opens at 75% of world 1's levels (52/70 is 74%, 53/70 is 75%) or once its own last level is past 1; world 3 at 75% of world 2. */
	@Test
	public void worldsOpenAtThreeQuartersOfThePreviousWorld() {
		GameConfig config = GameConfig.getInstance();
		int[][] table = { // world 1 max level, world 2 last level, world 2 max level, world 1 %, world 2 %, world 2 open, world 3 open
				{ 0, 1, 0, 0, 0, 0, 0 }, { 52, 1, 0, 74, 0, 0, 0 }, { 53, 1, 0, 75, 0, 1, 0 }, { 70, 1, 0, 100, 0, 1, 0 },
				{ 0, 2, 0, 0, 0, 1, 0 }, { 53, 2, 44, 75, 73, 1, 0 }, { 53, 2, 45, 75, 75, 1, 1 }, { 70, 60, 60, 100, 100, 1, 1 } };
		for (int[] row : table) {
			config.setMaxLevel(1, row[0]);
			config.setLastLevel(2, row[1]);
			config.setMaxLevel(2, row[2]);
			String at = row[0] + "/" + row[1] + "/" + row[2];
			assertEquals(at, row[3], config.getWorldStatus(1));
			assertEquals(at, row[4], config.getWorldStatus(2));
			assertEquals(at, row[5] == 1, config.isWorldUnlocked(2));
			assertEquals(at, row[6] == 1, config.isWorldUnlocked(3));
		}
	}

	private AlertDialog openSettings() {
		new DlgSettings(activity).show();
		idle(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int... items) {
		for (int item : items) {
			shadowOf(dialog).clickOnItem(item);
		}
	}

	/** The settings dialog stores only changed ticks: Cancel stores nothing, Save a changed one, untick-then-retick nothing. */
	@Test
	public void settingsStoreOnlyChangedTicks() {
		SharedPreferences prefs = activity.getSharedPreferences("EASTEREGGS2_PREFS", Context.MODE_PRIVATE);
		AlertDialog dialog = openSettings();
		click(dialog, 0, 1);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(prefs.contains("soundEnabled"));
		assertFalse(prefs.contains("musicEnabled"));

		dialog = openSettings();
		click(dialog, 1, 1, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(prefs.contains("musicEnabled"));
		assertFalse(prefs.getBoolean("soundEnabled", true));

		dialog = openSettings();
		assertFalse(dialog.getListView().isItemChecked(0));
		assertTrue(dialog.getListView().isItemChecked(1));
		click(dialog, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(prefs.getBoolean("soundEnabled", false));
		assertFalse(prefs.contains("musicEnabled"));
	}
}

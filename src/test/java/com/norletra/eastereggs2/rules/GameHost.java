package com.norletra.eastereggs2.rules;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norletra.eastereggs2.BoardSprite;
import com.norletra.eastereggs2.FieldSprite;
import com.norletra.eastereggs2.MainActivity;
import com.norletra.eastereggs2.TransitionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Runs MainActivity (textures, Core's context, a 480x800 Renderer) around each test, and ends it
 * after, so that no game state outlives the test. Boards are built and driven directly.
 */
public abstract class GameHost {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(100);
	}

	@After
	public void endGame() {
		controller.pause().stop().destroy();
	}

	/** Robolectric's clock moves on; messages and frames due meanwhile run. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A board filling a 480x640 area below an 80 px bar. A new board of another world or size rescales the shared skin, so use one board at a time. */
	static BoardSprite board(int world, int rows, int cols, int... counts) {
		return new BoardSprite(world, rows, cols, 480, 640, counts, 0, 80);
	}

	static FieldSprite field(BoardSprite board, int row, int col) {
		FieldSprite[][] fields = ReflectionHelpers.getField(board, "mFields");
		return fields[row][col];
	}

	static void setTypes(BoardSprite board, int[][] types) {
		for (int r = 0; r < types.length; r++) {
			for (int c = 0; c < types[r].length; c++) {
				field(board, r, c).setFieldType(types[r][c]);
			}
		}
	}

	static int[][] types(BoardSprite board) {
		int[][] types = new int[board.getRows()][board.getCols()];
		for (int r = 0; r < types.length; r++) {
			for (int c = 0; c < types[r].length; c++) {
				types[r][c] = field(board, r, c).getFieldType();
			}
		}
		return types;
	}

	static boolean transitionActive(BoardSprite board) {
		return ((TransitionManager) ReflectionHelpers.getField(board, "mTransitionManager")).isActive();
	}

	static boolean busy(BoardSprite board) {
		return transitionActive(board) || (Boolean) ReflectionHelpers.getField(board, "mIsAnimating") || board.areParticlesActive();
	}

	/** Updates the board every 50 ms until its transition, particles and falls are over. */
	static void settle(BoardSprite board) {
		for (int i = 0; i < 400 && busy(board); i++) {
			idle(50);
			board.update();
		}
		assertFalse("the board did not come to rest", busy(board));
	}

	/** A touch at the centre of a field. */
	static boolean tap(BoardSprite board, int row, int col) {
		FieldSprite f = field(board, row, col);
		return board.touch(f.getCoordsX() + f.getWidth() / 2f, f.getCoordsY() + f.getHeight() / 2f);
	}
}

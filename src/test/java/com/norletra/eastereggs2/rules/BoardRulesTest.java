package com.norletra.eastereggs2.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norletra.core.Core;
import com.norletra.core.Texture;
import com.norletra.eastereggs2.BoardSkin;
import com.norletra.eastereggs2.BoardSprite;
import com.norletra.eastereggs2.FieldSprite;
import com.norletra.eastereggs2.Particle2;
import com.norletra.eastereggs2.Particles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The board's rules: what a touch breaks, how eggs fall and columns close up, undo and reset, and
 * which neighbours count in each world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BoardRulesTest extends GameHost {

	private static int count(BoardSprite board, int type) {
		int n = 0;
		for (int[] row : types(board)) {
			for (int t : row) {
				n += (t == type) ? 1 : 0;
			}
		}
		return n;
	}

	/** A touch breaks a group of two or more equal eggs and the eggs above fall; a lone egg, an empty cell or a busy board take nothing. */
	@Test
	public void aTouchBreaksOnlyGroupsAndTheEggsAboveFall() {
		BoardSprite board = board(1, 3, 3, 9);
		int[][] start = { { 3, 2, 4 }, { 1, 2, 4 }, { 1, 3, 5 } };
		setTypes(board, start);
		settle(board);

		assertFalse(tap(board, 0, 0));
		assertFalse(tap(board, 2, 2));
		assertArrayEquals(start, types(board));
		assertFalse(board.isUndoAvailable());

		assertTrue(tap(board, 2, 0));
		assertEquals(0, count(board, 1));
		// While the eggs fall, another group is not taken.
		assertFalse(tap(board, 0, 2));
		settle(board);
		assertArrayEquals(new int[][] { { 0, 2, 4 }, { 0, 2, 4 }, { 3, 3, 5 } }, types(board));
		assertEquals(7, board.getRemainedBlocks());
		assertFalse(tap(board, 0, 0));
	}

	/** A move drawn in the second particle style (TYPE_2) leaves a fading egg on each broken field. */
	@Test
	public void aMoveInTheSecondStyleLeavesFadingEggs() {
		BoardSprite board = board(1, 3, 3, 9);
		Particles particles = ReflectionHelpers.getField(board, "mParticles");
		Core.getRandom().setSeed(1);
		boolean seen = false;
		for (int n = 0; n < 40 && !seen; n++) {
			setTypes(board, new int[][] { { 3, 2, 4 }, { 1, 2, 4 }, { 1, 3, 5 } });
			settle(board);
			int before = particles.getSize();
			assertTrue(tap(board, 2, 0));
			if (particles.getType() == Particles.TYPE_2) {
				seen = true;
				assertEquals(before + 2, particles.getSize());
				for (int i = before; i < particles.getSize(); i++) {
					assertTrue(particles.getNodes().get(i) instanceof Particle2);
				}
			}
			settle(board);
		}
		assertTrue("a move in the second style within 40", seen);
	}

	/** A new board of the same world and field size keeps the scaled skin; another size releases the old one, empty-field icon included. */
	@Test
	public void theSkinIsScaledAgainOnlyForAnotherWorldOrSize() {
		BoardSprite first = board(1, 3, 3, 9);
		int width = field(first, 0, 0).getWidth();
		Texture empty = ReflectionHelpers.getField(first, "mEmptySkin");
		board(1, 3, 3, 9);
		assertEquals("the same size keeps the skin", width, field(first, 0, 0).getWidth());
		board(1, 4, 4, 16);
		assertEquals("another size releases the old skin", 0, field(first, 0, 0).getWidth());
		assertEquals(0, empty.getWidth());
	}

	/** In worlds 2 and 3 a board of many rows takes the field height from the rows, and the width follows the icon's proportions. */
	@Test
	public void staggeredFieldsSizedByTheirHeightKeepTheIconsProportions() {
		for (int world = 2; world <= 3; world++) {
			FieldSprite f = field(board(world, 9, 4, 36), 0, 0);
			assertEquals("world " + world, 640 / 10, f.getHeight());
			assertEquals("world " + world, (int) (f.getHeight() / BoardSkin.getInstance().getFieldIconFactor()), f.getWidth());
		}
	}

	/** Columns a move empties are closed up from the right (worlds 1 and 2), several at once. */
	@Test
	public void emptiedColumnsCloseUp() {
		for (int world = 1; world <= 2; world++) {
			BoardSprite board = board(world, 3, 4, 12);
			setTypes(board, new int[][] { { 1, 2, 2, 4 }, { 3, 2, 2, 5 }, { 1, 2, 2, 4 } });
			settle(board);
			assertTrue(tap(board, 1, 1));
			settle(board);
			assertArrayEquals("world " + world, new int[][] { { 1, 4, 0, 0 }, { 3, 5, 0, 0 }, { 1, 4, 0, 0 } }, types(board));
		}
	}

	/** Undo brings back the board before the last move, newest first, while isUndoAvailable says one is left; the restored board plays again. */
	@Test
	public void undoRestoresTheBoardBeforeEachMove() {
		BoardSprite board = board(1, 3, 3, 9);
		int[][] s0 = { { 1, 2, 3 }, { 1, 2, 3 }, { 4, 5, 4 } };
		int[][] s1 = { { 0, 2, 3 }, { 0, 2, 3 }, { 4, 5, 4 } };
		setTypes(board, s0);
		settle(board);
		assertTrue(tap(board, 0, 0));
		settle(board);
		assertArrayEquals(s1, types(board));
		assertTrue(tap(board, 0, 1));
		settle(board);
		assertArrayEquals(new int[][] { { 0, 0, 3 }, { 0, 0, 3 }, { 4, 5, 4 } }, types(board));

		board.undo();
		assertArrayEquals(s1, types(board));
		assertTrue(board.isUndoAvailable());
		board.undo();
		assertArrayEquals(s0, types(board));
		assertFalse(board.isUndoAvailable());
		board.undo();
		assertArrayEquals(s0, types(board));

		assertTrue(tap(board, 0, 0));
		settle(board);
		assertArrayEquals(s1, types(board));
	}

	/** The counts give the board's eggs; reset brings back the starting layout, whatever the shuffle, with every egg in its place, and drops the undo history. */
	@Test
	public void resetRestoresTheStartingLayout() {
		BoardSprite board = board(1, 4, 4, 15, 1);
		int[][] start = types(board);
		assertEquals(15, count(board, 1));
		assertEquals(1, count(board, 2));
		settle(board);

		// The 15 eggs of type 1 form one group, whichever cell the single type 2 egg took.
		int cell = 0;
		while (start[cell / 4][cell % 4] != 1) {
			cell++;
		}
		assertTrue(tap(board, cell / 4, cell % 4));
		settle(board);
		assertEquals(1, board.getRemainedBlocks());
		assertEquals(2, types(board)[3][0]);
		assertFalse(board.isMovePossible());

		board.reset();
		assertArrayEquals(start, types(board));
		assertFalse(board.isUndoAvailable());
		assertEquals(16, board.getRemainedBlocks());

		// Restarted (reset and a transition, as GameManager does) while an egg falls: every egg is back in its place.
		int[][] fall = new int[4][4];
		for (int[] row : fall) {
			Arrays.fill(row, 1);
		}
		fall[0][0] = 2;
		setTypes(board, fall);
		assertTrue(tap(board, 3, 3));
		board.reset();
		board.startFieldsTransition();
		settle(board);
		assertArrayEquals(start, types(board));
		for (int i = 0; i < 16; i++) {
			FieldSprite f = field(board, i / 4, i % 4);
			assertEquals("field " + i + " x", f.getOriginalCoordsX(), f.getCoordsX(), 0f);
			assertEquals("field " + i + " y", f.getOriginalCoordsY(), f.getCoordsY(), 0f);
		}
	}

	/**
	 * isMovePossible and a touch agree on which neighbours link: orthogonal ones in every world; in
	 * world 2 an even column links (r,c) to (r-1,c±1) and an odd one to (r+1,c±1); in world 3 an
	 * even row links (r,c) to (r±1,c-1) and an odd one to (r±1,c+1); world 1 links no diagonal.
	 */
	@Test
	public void moveCheckAndTouchAgreeOnNeighbours() {
		int[][] steps = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
		for (int world = 1; world <= 3; world++) {
			BoardSprite board = board(world, 3, 3, 9);
			settle(board);
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					for (int[] step : steps) {
						int r2 = r + step[0];
						int c2 = c + step[1];
						if (r2 > 2 || c2 < 0 || c2 > 2) {
							continue;
						}
						boolean diagonal = step[0] != 0 && step[1] != 0;
						boolean linked = !diagonal
								|| (world == 2 && c % 2 == 1) // (r,c) to (r+1,c±1): odd column
								|| (world == 3 && (r % 2 == 0) == (step[1] == -1));
						String pair = "world " + world + ": (" + r + "," + c + ")-(" + r2 + "," + c2 + ")";

						// No two neighbours (diagonals included) are equal but the pair.
						int[][] layout = new int[3][3];
						for (int i = 0; i < 9; i++) {
							layout[i / 3][i % 3] = 1 + (i / 3 % 2) * 2 + (i % 3 % 2);
						}
						layout[r][c] = 5;
						layout[r2][c2] = 5;
						setTypes(board, layout);

						assertEquals(pair, linked, board.isMovePossible());
						assertEquals(pair, linked, tap(board, r, c));
						if (linked) {
							assertEquals(pair, 0, count(board, 5));
							assertEquals(pair, 7, board.getRemainedBlocks());
							settle(board);
						} else {
							assertFalse(pair, tap(board, r2, c2));
							assertArrayEquals(pair, layout, types(board));
						}
					}
				}
			}
		}
	}

	/** A new board appears by a transition that steps at most once per 50 ms of Core's timer and ends within a bounded number of updates. */
	@Test
	public void theTransitionRevealsTheBoardAtMostOneStepPer50Ms() {
		BoardSprite board = board(1, 4, 4, 16);
		board.startFieldsTransition();
		assertFalse(tap(board, 0, 0));
		long lastChange = Core.getTimer().getTimeElapsedMillis();
		String shown = visible(board);
		int changes = 0;
		int updates = 0;
		while (transitionActive(board) && updates < 200) {
			idle(10);
			board.update();
			updates++;
			String now = visible(board);
			if (!now.equals(shown)) {
				long time = Core.getTimer().getTimeElapsedMillis();
				assertTrue("steps " + (time - lastChange) + " ms apart", time - lastChange >= 50);
				lastChange = time;
				shown = now;
				changes++;
			}
		}
		assertFalse(transitionActive(board));
		assertTrue(changes > 0);
		assertEquals("1111111111111111", visible(board));
		for (int i = 0; i < 16; i++) {
			assertEquals(255, field(board, i / 4, i % 4).getAlpha());
		}
		assertTrue(tap(board, 0, 0));
	}

	private static String visible(BoardSprite board) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < board.getFieldsCount(); i++) {
			s.append(field(board, i / board.getCols(), i % board.getCols()).isVisible() ? '1' : '0');
		}
		return s.toString();
	}
}

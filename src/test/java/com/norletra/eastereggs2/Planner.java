package com.norletra.eastereggs2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A player who thinks before tapping, on a world 1 board: a tap breaks the orthogonal group of
 * equal eggs under it (two or more), the eggs above fall and empty columns close up to the left.
 * A beam search finds taps that leave few eggs (or many, to fail) once no group is left.
 */
final class Planner {
	private final int rows, cols;
	private final int[] queue, mark;
	private int stamp;

	Planner(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		queue = new int[rows * cols];
		mark = new int[rows * cols];
	}

	/** A board after some taps, the tap (cell index) that made it and the board before. */
	private final class Node {
		final int[] cells;
		final Node parent;
		final int tap;
		final List<int[]> groups = new ArrayList<int[]>();
		int eggs, score;

		Node(int[] cells, Node parent, int tap) {
			this.cells = cells;
			this.parent = parent;
			this.tap = tap;
			boolean[] done = new boolean[cells.length];
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != 0 && !done[i]) {
					int n = group(cells, i);
					for (int k = 0; k < n; k++) {
						done[queue[k]] = true;
					}
					if (n > 1) {
						groups.add(Arrays.copyOf(queue, n));
					} else {
						score += 3;
					}
					eggs += n;
				}
			}
			score += eggs;
		}
	}

	/** The taps, each {row, col}, that leave the fewest eggs (clear) or the most (not clear). */
	List<int[]> plan(int[][] board, boolean clear, int width) {
		Node best = null;
		List<Node> beam = Collections.singletonList(new Node(flat(board), null, -1));
		while (!beam.isEmpty()) {
			List<Node> next = new ArrayList<Node>();
			Set<Integer> boards = new HashSet<Integer>();
			for (Node node : beam) {
				if (node.groups.isEmpty() && (best == null || (clear ? node.eggs < best.eggs : node.eggs > best.eggs))) {
					best = node;
				}
				for (int[] group : node.groups) {
					int[] cells = remove(node.cells, group);
					if (boards.add(Arrays.hashCode(cells))) {
						next.add(new Node(cells, node, group[0]));
					}
				}
			}
			next.sort((a, b) -> clear ? a.score - b.score : b.score - a.score);
			beam = next.subList(0, Math.min(width, next.size()));
		}
		List<int[]> taps = new ArrayList<int[]>();
		for (Node node = best; node.parent != null; node = node.parent) {
			taps.add(0, new int[] { node.tap / cols, node.tap % cols });
		}
		return taps;
	}

	/** The eggs in the group at (row, col): 0 for an empty field, 1 for a lone egg. */
	int groupSize(int[][] board, int row, int col) {
		return group(flat(board), row * cols + col);
	}

	/** The board after a tap at (row, col); the same board when nothing breaks there. */
	int[][] after(int[][] board, int row, int col) {
		int[] cells = flat(board);
		int n = group(cells, row * cols + col);
		int[] out = (n > 1) ? remove(cells, Arrays.copyOf(queue, n)) : cells;
		int[][] result = new int[rows][];
		for (int r = 0; r < rows; r++) {
			result[r] = Arrays.copyOfRange(out, r * cols, r * cols + cols);
		}
		return result;
	}

	private int[] flat(int[][] board) {
		int[] cells = new int[rows * cols];
		for (int r = 0; r < rows; r++) {
			System.arraycopy(board[r], 0, cells, r * cols, cols);
		}
		return cells;
	}

	/** Puts the group of the egg at index start into queue[0..n) and gives n. */
	private int group(int[] cells, int start) {
		int type = cells[start], n = 0;
		if (type == 0) {
			return 0;
		}
		stamp++;
		mark[start] = stamp;
		queue[n++] = start;
		for (int head = 0; head < n; head++) {
			int i = queue[head], r = i / cols, c = i % cols;
			n = visit(cells, type, r > 0 ? i - cols : -1, n);
			n = visit(cells, type, r < rows - 1 ? i + cols : -1, n);
			n = visit(cells, type, c > 0 ? i - 1 : -1, n);
			n = visit(cells, type, c < cols - 1 ? i + 1 : -1, n);
		}
		return n;
	}

	private int visit(int[] cells, int type, int i, int n) {
		if (i >= 0 && mark[i] != stamp && cells[i] == type) {
			mark[i] = stamp;
			queue[n++] = i;
		}
		return n;
	}

	/** The board without the group: the eggs above fall, empty columns close up to the left. */
	private int[] remove(int[] cells, int[] group) {
		int[] left = cells.clone();
		for (int i : group) {
			left[i] = 0;
		}
		int[] out = new int[cells.length];
		int to = 0;
		for (int c = 0; c < cols; c++) {
			int r2 = rows - 1;
			for (int r = rows - 1; r >= 0; r--) {
				if (left[r * cols + c] != 0) {
					out[r2-- * cols + to] = left[r * cols + c];
				}
			}
			to += (r2 < rows - 1) ? 1 : 0;
		}
		return out;
	}
}

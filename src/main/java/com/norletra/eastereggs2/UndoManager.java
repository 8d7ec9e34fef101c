package com.norletra.eastereggs2;

import java.util.ArrayList;

/**
 * Keeps the field types of the board before each move, newest last.
 */
public class UndoManager {
	private int mRows;
	private int mCols;
	private ArrayList<int[][]> mStates;

	public UndoManager(int rows, int cols) {
		mRows = rows;
		mCols = cols;
		mStates = new ArrayList<int[][]>();
	}

	/**
	 * Stores a copy of the types, so later changes to the fields do not touch it.
	 */
	public void push(FieldSprite[][] fields) {
		int[][] types = new int[mRows][mCols];
		for (int row = 0; row < mRows; row++) {
			for (int col = 0; col < mCols; col++) {
				types[row][col] = fields[row][col].getFieldType();
			}
		}
		mStates.add(types);
	}

	/**
	 * Returns and forgets the newest copy, or null when there is none.
	 */
	public int[][] pop() {
		if (mStates.isEmpty()) {
			return null;
		}
		return mStates.remove(mStates.size() - 1);
	}

	public boolean isAvailable() {
		return !mStates.isEmpty();
	}

	public void clean() {
		mStates.clear();
	}
}

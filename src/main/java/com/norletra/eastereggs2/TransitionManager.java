package com.norletra.eastereggs2;

import com.norletra.core.Core;

/**
 * Holds the board's transitions and runs one of them: it steps the current one at most once per
 * interval of the core timer.
 */
public class TransitionManager {
	private Transition[] mTransitions;
	private int mCurrent;
	private int mInterval;
	private long mLastStep;

	public TransitionManager(FieldSprite[][] fields, int rows, int cols, int interval) {
		mTransitions = new Transition[] {
				new TransitionDownUp(fields, rows, cols),
				new TransitionDownUpMiddle(fields, rows, cols),
				new TransitionDownUpMiddleOut(fields, rows, cols),
				new TransitionLeftRight(fields, rows, cols),
				new TransitionLeftRightMiddle(fields, rows, cols)
		};
		mCurrent = 0;
		mInterval = interval;
		mLastStep = Core.getTimer().getTimeElapsedMillis();
	}

	/**
	 * Moves to another transition, picked at random.
	 */
	public void next() {
		mCurrent = (mCurrent + 1 + Core.getRandom().nextInt(mTransitions.length - 1)) % mTransitions.length;
	}

	public void restart() {
		mTransitions[mCurrent].restart();
		mLastStep = Core.getTimer().getTimeElapsedMillis();
	}

	public boolean isActive() {
		return mTransitions[mCurrent].isActive();
	}

	/**
	 * A restarted timer reads less than the last step; that counts as time passed too.
	 */
	public void update() {
		long now = Core.getTimer().getTimeElapsedMillis();
		if (now - mLastStep >= mInterval || now < mLastStep) {
			mLastStep = now;
			mTransitions[mCurrent].update();
		}
	}
}

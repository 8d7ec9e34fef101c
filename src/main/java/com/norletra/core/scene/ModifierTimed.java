package com.norletra.core.scene;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Base of the timed modifiers: waits the delay, then eases from 0 to 1 over the duration. At the
 * end it removes itself from the node and tells each listener once.
 */
abstract class ModifierTimed implements Modifier {
	private ModifierInterpolator.AnimationType mType;
	private long mDelay;
	private long mDuration;
	private long mStartTime;
	private boolean mFinished;
	private ArrayList<ModifierListener> mListeners = new ArrayList<ModifierListener>();

	ModifierTimed(ModifierInterpolator.AnimationType type, long delay, long duration) {
		mType = type;
		mDelay = delay;
		mDuration = duration;
	}

	public void addListener(ModifierListener listener) {
		mListeners.add(listener);
	}

	public int start() {
		mStartTime = SystemClock.uptimeMillis();
		mFinished = false;
		return 0;
	}

	public int stop() {
		mFinished = true;
		return 0;
	}

	public int update(SceneNode node) {
		if (mFinished) {
			node.removeModifier(this);
			return 0;
		}

		long elapsed = SystemClock.uptimeMillis() - mStartTime - mDelay;
		// The node keeps its place until the delay has passed.
		if (elapsed < 0) {
			return 0;
		}

		float t = (mDuration <= 0) ? 1.0f : Math.min(1.0f, (float) elapsed / mDuration);
		apply(node, (t >= 1.0f) ? 1.0f : ModifierInterpolator.interpolate(mType, t));

		if (t >= 1.0f) {
			mFinished = true;
			node.removeModifier(this);
			for (ModifierListener listener : new ArrayList<ModifierListener>(mListeners)) {
				listener.onFinish();
			}
		}
		return 0;
	}

	/**
	 * Sets the node to the given part (0 to 1) of the way.
	 */
	abstract void apply(SceneNode node, float part);
}

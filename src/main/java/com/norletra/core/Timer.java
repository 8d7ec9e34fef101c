package com.norletra.core;

import android.os.SystemClock;

/**
 * Milliseconds since the last restart, on the uptime clock.
 */
public class Timer {
	private long mStart = SystemClock.uptimeMillis();

	public void restart() {
		mStart = SystemClock.uptimeMillis();
	}

	public long getTimeElapsedMillis() {
		return SystemClock.uptimeMillis() - mStart;
	}
}

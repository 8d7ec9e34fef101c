package com.norletra.core;

import android.util.Log;

/**
 * Log lines of the engine and the game.
 */
public class Debug {
	public static void inf(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void err(String tag, String msg) {
		Log.e(tag, msg);
	}
}

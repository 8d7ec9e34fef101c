package com.norletra.core;

public class Misc {
	/**
	 * A random whole number from min up to, but not including, max: 2..4 gives 2 or 3.
	 */
	public static int nextIntMinMax(int min, int max) {
		return min + Core.getRandom().nextInt(max - min);
	}
}

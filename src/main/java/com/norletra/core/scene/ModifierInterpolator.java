package com.norletra.core.scene;

/**
 * Easing curves of the timed modifiers.
 */
public class ModifierInterpolator {

	public enum AnimationType {
		QUADRATICOUT
	}

	/**
	 * Maps the elapsed part of an animation (0 to 1) to the part of the way covered. QUADRATICOUT
	 * starts fast and slows down: 0.5 gives 0.75.
	 */
	public static float interpolate(AnimationType type, float t) {
		return t * (2.0f - t);
	}
}

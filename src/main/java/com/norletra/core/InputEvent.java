package com.norletra.core;

/**
 * A touch or a key, as the game states get it. Touch actions: 3 down, 4 move, 5 up.
 */
public class InputEvent {
	public static final int ACTION_DOWN = 3;
	public static final int ACTION_MOVE = 4;
	public static final int ACTION_UP = 5;

	private int mAction;
	private float mX;
	private float mY;
	private int mKeyCode;

	public InputEvent(int action, float x, float y, int keyCode) {
		mAction = action;
		mX = x;
		mY = y;
		mKeyCode = keyCode;
	}

	public int getAction() {
		return mAction;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getKeyCode() {
		return mKeyCode;
	}
}

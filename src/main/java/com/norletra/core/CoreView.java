/*
 * Turns the view's size, draws and input into engine calls. A size change stores the size in
 * Renderer and posts the activity's one-time start; each draw lends the canvas to Renderer while
 * Core renders the states; touches and keys become InputEvents for the top state.
 */
package com.norletra.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view the game draws on. It passes touches and keys to the top game state and keeps the
 * focus, so that BACK and MENU reach the game.
 */
public class CoreView extends View {

	public CoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Set before the start is posted, so the bitmap scale is known when the activity's onInit
		// and onReady run.
		Renderer.setSize(w, h);
		if (getContext() instanceof CoreActivity) {
			final CoreActivity activity = (CoreActivity) getContext();
			// Posted, so the start runs later on the main thread; onViewReady ignores every call
			// after the first, so later size changes only update the Renderer size.
			post(new Runnable() {
				@Override
				public void run() {
					activity.onViewReady();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Renderer.setCanvas(canvas);
		Core.render();
		// Cleared so that draws made outside onDraw find no canvas and are dropped.
		Renderer.setCanvas(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				action = InputEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				action = InputEvent.ACTION_MOVE;
				break;
			case MotionEvent.ACTION_UP:
			// A cancel ends the touch like a lift, so a pressed item is not left down.
			case MotionEvent.ACTION_CANCEL:
				action = InputEvent.ACTION_UP;
				break;
			default:
				// Other actions, such as extra pointers, are taken but not passed on.
				return true;
		}
		Core.onTouchEvent(new InputEvent(action, event.getX(), event.getY(), 0));
		// True whatever the state did, so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys carry action 0 and no position; a key no state takes goes to the default View
		// handling.
		if (Core.onKeyDown(new InputEvent(0, 0, 0, keyCode))) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Core.onKeyUp(new InputEvent(0, 0, 0, keyCode))) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

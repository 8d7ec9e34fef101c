package com.norletra.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;

/**
 * The activity that runs the engine. onMainCreate() sets up the content; once the CoreView knows
 * its size, onInit() and then onReady() run, once; onTerm() runs when the activity is destroyed.
 */
public class CoreActivity extends Activity {
	private boolean mInitDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.start(this);
		onMainCreate();
	}

	@Override
	protected void onDestroy() {
		if (mInitDone) {
			onTerm();
		}
		super.onDestroy();
	}

	protected void onMainCreate() {
	}

	protected void onInit() {
		SoundManager.init(this);
	}

	protected void onReady() {
		checkForEUCookies();
	}

	/**
	 * Ends the states, the frame loop and the sounds.
	 */
	protected void onTerm() {
		Core.stop();
		SoundManager.release();
	}

	protected void onMessage(int msg, Object data) {
	}

	protected void setCoreView(CoreView view) {
		Core.setView(view);
		view.requestFocus();
	}

	protected void keepScreenOn(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void quit() {
		finish();
	}

	/**
	 * Hook for the cookie notice, called from onReady().
	 */
	protected void checkForEUCookies() {
	}

	/**
	 * Whether the ad banner takes the phone height.
	 */
	protected boolean isPhone() {
		return true;
	}

	/**
	 * How the ad banner enters the screen; null for no animation.
	 */
	protected Animation getAdAnimation() {
		return null;
	}

	/**
	 * Called by the CoreView when it first has a size.
	 */
	void onViewReady() {
		if (mInitDone) {
			return;
		}
		mInitDone = true;
		onInit();
		onReady();
		Core.startLoop();
	}
}

package com.norletra.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Random;

import adnetwork.AdBanner;

/**
 * The engine: the running activity, the stack of game states, the frame loop on the main thread,
 * messages to the activity, and the services the game asks for.
 */
public class Core {
	private static final String TAG = "Core";
	private static final String HOMEPAGE = "http://studio.example/";

	private static CoreActivity mActivity;
	private static CoreView mView;
	private static final Object mLock = new Object();
	private static final Random mRandom = new Random();
	private static final Timer mTimer = new Timer();
	private static final ArrayList<GameState> mStates = new ArrayList<GameState>();
	private static Handler mHandler;
	private static int mMaxFps = 30;
	private static boolean mRunning;
	private static boolean mDlgShown;
	private static boolean mAdsEnabled;
	private static AdBanner mAdBanner;

	private static final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			update();
			if (mView != null) {
				mView.invalidate();
			}
			mHandler.postDelayed(this, 1000 / mMaxFps);
		}
	};

	public static Context getContext() {
		return mActivity;
	}

	public static String getString(int id) {
		return mActivity.getString(id);
	}

	public static Random getRandom() {
		return mRandom;
	}

	/**
	 * The screen was designed 480 pixels wide: the scale is the width over 480.
	 */
	public static float getScale() {
		return Renderer.getBitmapScaleFactor();
	}

	public static float getBitmapScale() {
		return Renderer.getBitmapScaleFactor();
	}

	public static Timer getTimer() {
		return mTimer;
	}

	/**
	 * Held while the states are updated, drawn and given input.
	 */
	public static Object getLock() {
		return mLock;
	}

	public static void setMaxFps(int fps) {
		mMaxFps = Math.max(1, fps);
	}

	/**
	 * No frame counter is drawn.
	 */
	public static void hideFps() {
	}

	/**
	 * Ends every state and starts the given one.
	 */
	public static int changeState(GameState state) {
		synchronized (mLock) {
			while (!mStates.isEmpty()) {
				mStates.remove(mStates.size() - 1).onTerm();
			}
			mStates.add(state);
			return state.onInit();
		}
	}

	/**
	 * Pauses the top state and starts the given one over it.
	 */
	public static int pushState(GameState state) {
		synchronized (mLock) {
			GameState top = getTopState();
			if (top != null) {
				top.onPause();
			}
			mStates.add(state);
			return state.onInit();
		}
	}

	/**
	 * Ends the top state and resumes the one under it; the last state cannot be popped.
	 */
	public static int popState() {
		synchronized (mLock) {
			if (mStates.size() < 2) {
				return 1;
			}
			mStates.remove(mStates.size() - 1).onTerm();
			return getTopState().onResume();
		}
	}

	/**
	 * The message reaches CoreActivity.onMessage later, on the main thread.
	 */
	public static void sendMessage(final int msg, final Object data) {
		final CoreActivity activity = mActivity;
		if (activity == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				activity.onMessage(msg, data);
			}
		});
	}

	/**
	 * Asks the activity to show dialog id; touches do not reach the game until hideDlg().
	 */
	public static void showDlg(int id, Object data) {
		mDlgShown = true;
		sendMessage(id, data);
	}

	public static void hideDlg() {
		mDlgShown = false;
	}

	public static void quit() {
		if (mActivity != null) {
			mActivity.quit();
		}
	}

	public static void startBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Debug.err(TAG, "No browser for " + url);
		}
	}

	public static void openHomepage() {
		startBrowser(HOMEPAGE);
	}

	public static void setExternalImagesDirectory(String directory) {
		TextureManager.setExternalDirectory(directory);
	}

	public static void addImageMapping(int resourceId, String fileName) {
		TextureManager.addImageMapping(resourceId, fileName);
	}

	public static void enableAds() {
		mAdsEnabled = true;
	}

	/**
	 * Shows the banner at the bottom of the screen, once; later calls keep it.
	 */
	public static void showAd() {
		if (!mAdsEnabled || mActivity == null || mView == null || mAdBanner != null) {
			return;
		}
		mAdBanner = new AdBanner(mActivity);
		mAdBanner.show((ViewGroup) mView.getParent(), getAdHeight(), mActivity.getAdAnimation());
	}

	public static int getAdHeight() {
		return AdBanner.getHeight(mActivity, mActivity.isPhone());
	}

	/**
	 * Meant to check that the app runs under its own package id. The id it is given is hidden from
	 * the reader and is not decoded here, so this check cannot be made: it changes nothing.
	 */
	public static void checkPackage(String id) {
	}

	static void start(CoreActivity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
		mDlgShown = false;
		mAdBanner = null;
	}

	static void setView(CoreView view) {
		mView = view;
	}

	static void startLoop() {
		mRunning = true;
		mHandler.removeCallbacks(mFrame);
		mHandler.post(mFrame);
	}

	/**
	 * Stops the frame loop and ends every state.
	 */
	static void stop() {
		mRunning = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(mFrame);
		}
		synchronized (mLock) {
			while (!mStates.isEmpty()) {
				mStates.remove(mStates.size() - 1).onTerm();
			}
		}
		TextureManager.clear();
	}

	static void update() {
		synchronized (mLock) {
			GameState top = getTopState();
			if (top != null) {
				top.onUpdate();
			}
		}
	}

	static void render() {
		synchronized (mLock) {
			for (GameState state : new ArrayList<GameState>(mStates)) {
				state.onRender();
			}
		}
	}

	static boolean onTouchEvent(InputEvent event) {
		synchronized (mLock) {
			GameState top = getTopState();
			return !mDlgShown && top != null && top.onTouchEvent(event);
		}
	}

	static boolean onKeyDown(InputEvent event) {
		synchronized (mLock) {
			GameState top = getTopState();
			return top != null && top.onKeyDown(event);
		}
	}

	static boolean onKeyUp(InputEvent event) {
		synchronized (mLock) {
			GameState top = getTopState();
			return top != null && top.onKeyUp(event);
		}
	}

	private static GameState getTopState() {
		return mStates.isEmpty() ? null : mStates.get(mStates.size() - 1);
	}
}

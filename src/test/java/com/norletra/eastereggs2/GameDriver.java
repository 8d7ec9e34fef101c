package com.norletra.eastereggs2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norletra.core.Core;
import com.norletra.core.GameState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a game run in Robolectric: the device's clock, finger, keys and screen. Every
 * effect comes from MainActivity and the classes it joins. Used by Play and by the tests.
 */
class GameDriver {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/** Every MediaPlayer the game made, oldest first. */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Starts MainActivity with media that plays, as a device has, and lets it reach its menu. */
	GameDriver start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitMs(50);
		return this;
	}

	/** Ends the activity and starts a new one; the app's data stays. */
	void restart() {
		controller.pause().stop().destroy();
		start();
	}

	/** Advances the clock; frames and messages due meanwhile run. */
	void waitMs(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		waitMs(50);
		touch(down, MotionEvent.ACTION_UP, x, y);
		waitMs(50);
	}

	void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		waitMs(50);
	}

	private void touch(long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key pressed and released; a shown dialog gets it first, as on a device. */
	void key(int keyCode) {
		Dialog dialog = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				activity.dispatchKeyEvent(event);
			}
		}
		waitMs(50);
	}

	/** The dialog on screen, or null. */
	Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	/** Title, message, list items with their ticks, buttons and other texts of the shown dialog. */
	String describeDialog() {
		Dialog dialog = dialog();
		if (dialog == null) {
			return "no dialog";
		}
		StringBuilder out = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			ShadowAlertDialog shadow = shadowOf(alert);
			append(out, "title", shadow.getTitle());
			append(out, "message", shadow.getMessage());
			CharSequence[] items = shadow.getItems();
			ListView list = alert.getListView();
			for (int i = 0; items != null && i < items.length; i++) {
				boolean multi = list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
				out.append("item ").append(i).append(": ").append(items[i])
						.append(multi ? (list.isItemChecked(i) ? " [x]" : " [ ]") : "").append('\n');
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				View button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					append(out, which == AlertDialog.BUTTON_POSITIVE ? "positive" : "negative", ((TextView) button).getText());
				}
			}
			if (shadow.getView() != null) {
				appendTexts(out, shadow.getView());
			}
		}
		return out.toString();
	}

	private static void append(StringBuilder out, String name, CharSequence text) {
		if (text != null && text.length() > 0) {
			out.append(name).append(": ").append(text).append('\n');
		}
	}

	private static void appendTexts(StringBuilder out, View view) {
		if (view instanceof TextView) {
			append(out, "text", ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendTexts(out, group.getChildAt(i));
			}
		}
	}

	/** Clicks item n of the shown dialog's list. */
	void choose(int n) {
		shadowOf((AlertDialog) dialog()).clickOnItem(n);
		waitMs(50);
	}

	void button(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		waitMs(50);
	}

	/** The screen as the player sees it under any dialog: the game view and the ad strip. */
	Bitmap shot() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		View decor = activity.getWindow().getDecorView();
		// A device's window sets the drawing time of each frame, which view animations read.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The next activity the app asked to start that was not read yet, or null. */
	Intent lastIntent() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Copies a file into the app's external images folder. */
	void external(File file) throws Exception {
		File folder = new File(activity.getExternalFilesDir(null), "eastereggs2");
		folder.mkdirs();
		Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The game state on top, the one the player acts on. */
	@SuppressWarnings("unchecked")
	GameState state() throws Exception {
		java.lang.reflect.Field field = Core.class.getDeclaredField("mStates");
		field.setAccessible(true);
		List<GameState> states = (List<GameState>) field.get(null);
		return states.isEmpty() ? null : states.get(states.size() - 1);
	}

	/** The music player made last, or null. */
	ShadowMediaPlayer music() {
		return players.isEmpty() ? null : players.get(players.size() - 1);
	}
}

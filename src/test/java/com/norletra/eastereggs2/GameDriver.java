package com.norletra.eastereggs2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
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
import com.norletra.core.SoundManager;
import com.norletra.core.scene.SceneNode;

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
		// An hour long, so no track ends within a run: Robolectric's player can loop forever on
		// the main looper when a looping track ends.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitMs(50);
		return this;
	}

	/** Ends the activity and starts a new one; the app's data stays. */
	void restart() {
		stop();
		start();
	}

	/** Ends the activity and with it the game's states, so that none of them outlives a test. */
	void stop() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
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
		drag(x1, y1, x2, y2, 10);
	}

	/** A drag in the given number of moves, 20 ms apart. */
	void drag(float x1, float y1, float x2, float y2, int moves) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= moves; i++) {
			waitMs(20);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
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
			ListView list = alert.getListView();
			CharSequence[] items = (list != null) ? shadow.getItems() : null;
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

	/** The fields of the board being played, row by row. */
	FieldSprite[][] fields() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(GameManager.getInstance(), "mBoard"), "mFields");
	}

	/** The field types of the board, row by row (0 = empty). */
	int[][] board() {
		FieldSprite[][] fields = fields();
		int[][] types = new int[fields.length][fields[0].length];
		for (int r = 0; r < fields.length; r++) {
			for (int c = 0; c < fields[r].length; c++) {
				types[r][c] = fields[r][c].getFieldType();
			}
		}
		return types;
	}

	/** The eggs left on the board. */
	int eggs() {
		int n = 0;
		for (int[] row : board()) {
			for (int type : row) {
				n += (type != 0) ? 1 : 0;
			}
		}
		return n;
	}

	/** Taps the centre of the field at (row, col) of the board. */
	void tapField(int row, int col) {
		FieldSprite field = fields()[row][col];
		tap(field.getCoordsX() + field.getWidth() / 2f, field.getCoordsY() + field.getHeight() / 2f);
	}

	/**
	 * Plays the board shown in world 1, once it has come in, with a planner's taps, each followed
	 * by the time the eggs take to break and fall, aiming to clear it or (clear = false) to get
	 * stuck; then lets the overlay that follows come in.
	 */
	void playBoard(boolean clear) {
		Object sprite = ReflectionHelpers.getField(GameManager.getInstance(), "mBoard");
		TransitionManager transition = ReflectionHelpers.getField(sprite, "mTransitionManager");
		for (int n = 0; n < 50 && transition.isActive(); n++) {
			waitMs(100);
		}
		int[][] board = board();
		for (int[] tap : new Planner(board.length, board[0].length).plan(board, clear, 10)) {
			tapField(tap[0], tap[1]);
			waitMs(1500);
		}
		waitMs(1000);
	}

	/**
	 * Plays world 1 boards until the given overlay is on top, at most the given number of boards:
	 * a failed board is left by New board, a completed one (when it is not the goal) by Next level.
	 */
	GameState playUntil(Class<? extends GameState> overlay, boolean clear, int boards) throws Exception {
		for (int n = 0; n < boards && !overlay.isInstance(state()); n++) {
			if (state() instanceof StateTryAgain || state() instanceof StateNextLevel) {
				tapItem(state() instanceof StateTryAgain ? "mMenuNewBoard" : "mMenuNextLevel");
				waitMs(3500);
			}
			playBoard(clear);
		}
		return state();
	}

	/** Taps the centre of a node on screen: a menu item, a world, a level. */
	void tapNode(SceneNode node) {
		tap(node.getCoordsX() + node.getWidth() / 2f, node.getCoordsY() + node.getHeight() / 2f);
	}

	/** Taps the centre of the menu item that the top state keeps in the named field. */
	void tapItem(String name) throws Exception {
		tapNode(ReflectionHelpers.<SceneNode>getField(state(), name));
	}

	/** The items of the top state's scroll panel (worlds or levels), in order. */
	List<SceneNode> panelItems() throws Exception {
		return ReflectionHelpers.<ScrollPanel>getField(state(), "mScrollPanel").getPanel().getNodes();
	}

	/** The string of the Text that the object keeps in the named field. */
	static String text(Object owner, String name) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(owner, name), "mText");
	}

	/** From the main menu just started: Play, world 1 and the top play button (last level played). */
	void playWorld1() {
		waitMs(2000);
		tap(242, 477);
		waitMs(1000);
		tap(206, 190);
		waitMs(1000);
		tap(420, 30);
		waitMs(2500);
	}

	/** Whether the game asked its sound pool to play the raw resource (since forgetSounds). */
	boolean played(int rawId) {
		return shadowOf(ReflectionHelpers.<SoundPool>getStaticField(SoundManager.class, "mSoundPool")).wasResourcePlayed(rawId);
	}

	void forgetSounds() {
		shadowOf(ReflectionHelpers.<SoundPool>getStaticField(SoundManager.class, "mSoundPool")).clearPlayed();
	}
}

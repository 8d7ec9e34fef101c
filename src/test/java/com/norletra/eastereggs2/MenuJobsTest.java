/*
 * Drives the main menu through a GameDriver and checks where each item leads: the help and
 * settings dialogs, the browser intent, the world screen and closing the activity. Each test
 * starts the game and waits for the items to drop in before tapping fixed screen points. It reads
 * private fields by reflection to see the scene's state. The settings test counts on restart()
 * keeping what was saved, so stored choices can be checked across a second start.
 */
package com.norletra.eastereggs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norletra.core.Menu;
import com.norletra.core.scene.Scene;
import com.norletra.core.scene.SceneNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The main menu and what its items do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MenuJobsTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own driver.
	 */
	private final GameDriver game = new GameDriver();

	@After
	public void stop() {
		// Runs even after a failed assertion, so whatever start() set up is stopped before the
		// next test.
		game.stop();
	}

	@Test
	public void startShowsMainMenuWithCloudsItemsAndMusic() throws Exception {
		game.start();
		StateMainMenu menu = (StateMainMenu) game.state();
		SceneNode settings = ReflectionHelpers.getField(menu, "mMenuItemSettings");
		// Read before any wait: right after start the settings item is still above the top edge
		// (negative y), which shows the items drop in rather than appear.
		assertTrue("the last item is still dropping in", settings.getCoordsY() < 0);
		// The first cloud's x is taken now so the later check can tell that time moved it.
		SceneNode cloud = ReflectionHelpers.<Scene>getField(menu, "mClouds").getNodes().get(0);
		float cloudX = cloud.getCoordsX();
		// The 2000 ms wait is used as long enough for the drop-in; every later test waits the same
		// before tapping the menu.
		game.waitMs(2000);

		assertTrue(game.state() instanceof StateMainMenu);
		Menu items = ReflectionHelpers.getField(menu, "mMenu");
		assertEquals(5, items.getSize());
		assertFalse("the items have dropped in", items.areModifiersActive());
		// At rest the settings item sits at y 0, within 0.01 for float error.
		assertEquals(0, settings.getCoordsY(), 0.01f);
		assertNotEquals("the clouds drift", cloudX, cloud.getCoordsX(), 0.01f);
		assertEquals(R.raw.music_menu, game.music().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, game.music().getState());
	}

	@Test
	public void aSecondStartStillHandsACrashOnToTheFormerHandler() throws Exception {
		// The runner's own handler is kept so the finally block can put it back for later tests.
		Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] got = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> got[0] = ex);
		try {
			game.start();
			// The second start is the case under test: crashes must still reach the recording
			// handler set before the first start.
			game.restart();
			RuntimeException crash = new RuntimeException("crash");
			// The current default handler is called directly instead of throwing, so no thread
			// dies; the assert checks that the same exception object arrives.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, got[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(former);
		}
	}

	@Test
	public void helpShowsTheTextsAndOkOrBackClosesIt() throws Exception {
		game.start();
		game.waitMs(2000);
		// Per the dialog checked next, this point on the 480x800 mdpi screen is the help item.
		game.tap(382, 348);
		game.waitMs(100);

		// The expected text is the twelve help strings in order, each followed by a blank line, so
		// it holds 24 newlines including the final two.
		String text = "";
		for (int id : new int[] { R.string.IDS_HELP_1, R.string.IDS_HELP_2, R.string.IDS_HELP_3, R.string.IDS_HELP_4,
				R.string.IDS_HELP_5, R.string.IDS_HELP_6, R.string.IDS_HELP_TIPS_1, R.string.IDS_HELP_TIPS_2,
				R.string.IDS_HELP_TIPS_3, R.string.IDS_HELP_TIPS_4, R.string.IDS_HELP_TIPS_5, R.string.IDS_HELP_END_1 }) {
			text += game.activity.getString(id) + "\n\n";
		}
		AlertDialog dialog = (AlertDialog) game.dialog();
		assertEquals(text, ((TextView) dialog.findViewById(R.id.helpTxtMain)).getText().toString());
		assertFalse(((TextView) dialog.findViewById(R.id.helpTxtFooter)).getText().toString().isEmpty());
		assertEquals(game.activity.getString(R.string.IDS_BTN_OK), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// Earlier sounds are cleared so played() below sees only the click from closing the
		// dialog.
		game.forgetSounds();
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertNull(game.dialog());
		assertTrue("click sound", game.played(R.raw.menu_up));

		game.tap(382, 348);
		game.waitMs(100);
		assertTrue(game.dialog() != null);
		game.key(KeyEvent.KEYCODE_BACK);
		assertNull(game.dialog());
		// After Back closes the dialog, a tap on the play item must still reach the world screen,
		// so the dialog left no input blocked.
		game.tap(242, 477);
		game.waitMs(1000);
		assertTrue("the menu takes taps again", game.state() instanceof StateChooseWorld);
	}

	@Test
	public void settingsSaveStoresTheTicksAndCancelStoresNothing() throws Exception {
		game.start();
		game.waitMs(2000);
		// The settings item; list rows 0 and 1 are sound and music, both ticked by default.
		game.tap(162, 250);
		game.waitMs(100);
		AlertDialog dialog = (AlertDialog) game.dialog();
		assertTrue(game.describeDialog().startsWith("title: " + game.activity.getString(R.string.IDS_SETTINGS)));
		ListView list = dialog.getListView();
		assertTrue("sound", list.isItemChecked(0));
		assertTrue("music", list.isItemChecked(1));

		// Each choose toggles its row, so both end up off, and the positive button stores that.
		game.choose(0);
		game.choose(1);
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertNotEquals("music off stops it", ShadowMediaPlayer.State.STARTED, game.music().getState());
		assertFalse(GameConfig.getInstance().isMusicEnabled());
		assertFalse(GameConfig.getInstance().isSoundEnabled());
		game.forgetSounds();
		game.tap(242, 477);
		game.waitMs(1000);
		// With sound off, the same tap that clicks in the help test stays silent.
		assertFalse("sound off silences the clicks", game.played(R.raw.menu_up));

		game.restart();
		game.waitMs(2000);
		// Every player the driver holds is checked, not just game.music(), so none is left
		// playing.
		assertTrue("no music after a restart", game.players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
		game.tap(162, 250);
		game.waitMs(100);
		list = ((AlertDialog) game.dialog()).getListView();
		assertFalse(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		// Toggling music and then cancelling must leave the stored value off.
		game.choose(1);
		game.button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse("Cancel stores nothing", GameConfig.getInstance().isMusicEnabled());

		// The dialog reopens from the stored off state, so one choose turns music on again.
		game.tap(162, 250);
		game.waitMs(100);
		game.choose(1);
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(GameConfig.getInstance().isMusicEnabled());
		// Turning music back on must also start the menu track, not only store the flag.
		assertEquals(R.raw.music_menu, game.music().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, game.music().getState());
	}

	@Test
	public void homepageAsksTheBrowserForTheStudioSite() throws Exception {
		game.start();
		game.waitMs(2000);
		// Only the intent handed out is checked, not any screen it would open.
		game.tap(302, 210);
		Intent intent = game.lastIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://studio.example/", intent.getDataString());
	}

	@Test
	public void exitClosesAndBackAsksFirst() throws Exception {
		game.start();
		game.waitMs(2000);
		// Back on the main menu asks first; No must close the dialog without finishing the
		// activity or changing state.
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.describeDialog().startsWith("message: " + game.activity.getString(R.string.IDS_TITLE_EXIT_APP)));
		game.button(AlertDialog.BUTTON_NEGATIVE);
		assertNull(game.dialog());
		assertFalse("No stays", game.activity.isFinishing());
		assertTrue(game.state() instanceof StateMainMenu);

		game.key(KeyEvent.KEYCODE_BACK);
		game.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue("Yes closes", game.activity.isFinishing());

		// restart() gives a live activity again, so the Exit item can be tried on its own; it
		// finishes without asking.
		game.restart();
		game.waitMs(2000);
		assertFalse(game.activity.isFinishing());
		game.tap(102, 394);
		assertTrue("Exit closes", game.activity.isFinishing());
	}
}

/*
 * Robolectric tests that run the whole game through one GameDriver, which each test starts, plays,
 * restarts and, after each test, stops. They check what survives a restart: finished levels in
 * GameConfig, unlocked worlds, the cookie notice choice, an image replacing a built-in texture,
 * and where the ad strip sits. Taps and drags use fixed points, so they depend on the 480x800 mdpi
 * screen set by @Config. Between steps, waitMs gives the game time to switch states before the
 * next check.
 */
package com.norletra.eastereggs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletra.core.Core;
import com.norletra.core.GameState;
import com.norletra.core.TextureManager;
import com.norletra.core.Texture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** What is kept between runs, the cookie notice, own images and the ad strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ProgressJobsTest {
	private final GameDriver game = new GameDriver();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void progressIsKeptAndOpensTheNextWorlds() throws Exception {
		game.start();
		game.playWorld1();
		// The eggs and moves read just after this are the values the level 1 finish stored.
		GameState done = game.playUntil(StateNextLevel.class, true, 10);
		assertTrue("level 1 completed within 10 boards", done instanceof StateNextLevel);
		Player player = GameManager.getInstance().getPlayer();
		int eggs = player.getEggs(), moves = player.getMoves();
		game.tapItem("mMenuMainMenu");
		game.waitMs(1000);
		assertTrue("Main menu leaves", game.state() instanceof StateMainMenu);

		// After the restart, world 1 has level 2 as both its highest unlocked level and its last
		// played level, and level 1 keeps the finish's moves and eggs.
		game.restart();
		assertEquals(2, GameConfig.getInstance().getMaxLevel(1));
		assertEquals(2, GameConfig.getInstance().getLastLevel(1));
		assertEquals(moves, GameConfig.getInstance().getMovesRecord(1, 1));
		assertEquals(eggs, GameConfig.getInstance().getEggsCount(1, 1));
		game.waitMs(2000);
		// The first tap opens the world panel, whose items worldStatus reads. The later tap at
		// (302, 490) picks world 2.
		game.tap(242, 477);
		game.waitMs(1000);
		// World 1 has 70 levels, and 2/70 is about 2.9, which shows as 2%.
		assertEquals("2%", worldStatus(0));
		game.tap(302, 490);
		game.waitMs(100);
		assertTrue("world 2 is locked", game.dialog() != null);
		game.button(AlertDialog.BUTTON_POSITIVE);

		// 53/70 is about 75.7, which crosses the 75% mark that opens world 2. In
		// ProgressRulesTest, 52/70 stays locked.
		GameConfig.getInstance().setMaxLevel(1, 53);
		game.restart();
		game.waitMs(2000);
		game.tap(242, 477);
		game.waitMs(1000);
		assertEquals("75%", worldStatus(0));
		game.tap(302, 490);
		game.waitMs(1000);
		assertTrue("world 2 opens at 75% of world 1", game.state() instanceof StateChooseLevel);
		// World 2 lists 60 levels.
		assertEquals(60, game.panelItems().size());

		// 45 of world 2's 60 levels is 75%, which opens world 3. Back returns to the world panel,
		// and the drag scrolls it so that item index 2 can be tapped.
		GameConfig.getInstance().setMaxLevel(2, 45);
		game.key(KeyEvent.KEYCODE_BACK);
		game.drag(240, 650, 240, 150);
		game.waitMs(1000);
		game.tapNode(game.panelItems().get(2));
		game.waitMs(1000);
		assertTrue("world 3 opens at 75% of world 2", game.state() instanceof StateChooseLevel);
	}

	@Test
	public void cookieNoticeShowsInTheEuUntilOkOrCancel() throws Exception {
		// The country comes from the SIM country ISO of the shadowed TelephonyManager.
		country("us");
		game.start();
		assertNull("not outside the EU", game.dialog());

		country("de");
		game.restart();
		assertTrue(game.describeDialog().startsWith("title: Cookies"));
		assertEquals(game.activity.getString(R.string.IDS_COOKIES_INFO),
				((TextView) game.dialog().findViewById(R.id.txtMain)).getText().toString());
		// The negative button opens the privacy policy with an ACTION_VIEW intent and does not
		// dismiss the notice for later starts.
		game.button(AlertDialog.BUTTON_NEGATIVE);
		Intent intent = game.lastIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://studio.example/privacypolicy/index.html", intent.getDataString());

		game.restart();
		assertNotNull("Details leaves the notice for the next start", game.dialog());
		game.button(AlertDialog.BUTTON_POSITIVE);
		game.restart();
		assertNull("Ok hides it for good", game.dialog());

		// Clearing the preferences makes the notice due again. The back key cancels it.
		newPlayer();
		game.restart();
		game.key(KeyEvent.KEYCODE_BACK);
		assertNull(game.dialog());
		game.restart();
		assertNull("cancel hides it for good", game.dialog());

		newPlayer();
		// A player already past level 1 of world 1 gets no notice.
		GameConfig.getInstance().setMaxLevel(1, 2);
		game.restart();
		assertNull("not once world 1 is past level 1", game.dialog());
	}

	@Test
	public void ownImageInTheExternalFolderReplacesTheBuiltInOne() throws Exception {
		game.start();
		// The built-in width is not 7, so a width of 7 after the restart shows the replacement
		// came from the new file.
		assertNotEquals(7, TextureManager.load(R.drawable.bkg_mainmenu).getWidth());
		File file = new File(game.activity.getCacheDir(), "bkg_mainmenu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		game.external(file);

		game.restart();
		Texture texture = TextureManager.load(R.drawable.bkg_mainmenu);
		assertEquals(7, texture.getWidth());
		assertEquals(5, texture.getHeight());
	}

	@Test
	public void adStripEntersAtTheBottomAndTheBoardLeavesItsRoom() throws Exception {
		game.start();
		ViewGroup layout = game.activity.findViewById(R.id.id_norletra_relative_layout);
		assertEquals("the game view and the ad strip", 2, layout.getChildCount());
		View ad = layout.getChildAt(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		// The ad strip is 50 px high on this mdpi screen, and its layout height matches.
		assertEquals(50, Core.getAdHeight());
		assertEquals(Core.getAdHeight(), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertNotNull("it enters with an animation", ad.getAnimation());

		game.playWorld1();
		assertEquals("still one strip", 2, layout.getChildCount());
		FieldSprite[][] fields = game.fields();
		FieldSprite last = fields[fields.length - 1][0];
		// The bottom edge of the board's last row must stay at or above the strip's top edge.
		assertTrue("the board ends above the strip", last.getCoordsY() + last.getHeight() <= GameDriver.HEIGHT - Core.getAdHeight());
	}

	private String worldStatus(int world) throws Exception {
		// Reads mText from the panel item's mNormal field by reflection, which is the percentage
		// shown for that world.
		return GameDriver.text(ReflectionHelpers.getField(game.panelItems().get(world), "mNormal"), "mText");
	}

	private static void country(String iso) {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimCountryIso(iso);
	}

	/** A new player on this device: the app's data as after a fresh install. */
	private void newPlayer() {
		// Clears the same preferences file the game stores its settings and progress in.
		game.activity.getSharedPreferences("EASTEREGGS2_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
	}
}

/*
 * Shows the level-complete screen over the game: a dimmed overlay, a randomly picked praise title
 * above a "level completed" line, one to three golden eggs matching the player's collected count,
 * and two buttons. onInit builds the menu first, then the texts and eggs whose positions depend on
 * the menu layout, and then attaches slide and fade-in modifiers. onUpdate and onRender advance
 * and draw every node each frame. A button press or BACK starts the reverse animation, and a
 * listener on the next-level button's slide-out modifier either advances the level and pops this
 * state or switches to the main menu. onTerm re-enables the options menu that onInit disabled.
 */
package com.norletra.eastereggs2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator.AnimationType;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.Rectangle;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector3d;

import java.util.Random;

public class StateNextLevel extends GameState {
	private static final String TAG = "StateNextLevel";

	/**
	 * Chooses which listener initMenuOutAnimation attaches, and so what runs once the slide-out
	 * ends.
	 */
	private enum MenuAction {
		ACTION_NEXT_LEVEL, ACTION_MAIN_MENU
	}

	/**
	 * Unscaled gap between the two buttons; prepareMenu multiplies it by Core.getScale(), so a
	 * scale of 1.5 gives 30.
	 */
	private static final int MENU_BTN_SPACE = 20;

	/**
	 * Scaled sizes used by prepareText: with scale 2 the text size is 60 and the spacing 10, and
	 * the title uses 60 plus 20.
	 */
	private int mHelpTextSize, mHelpTextSpace;
	private Rectangle mRect;
	private Menu mMenu;
	private Typeface mTypefaceLight;
	private Typeface mTypefaceBold;
	private String[] mTexts;
	private Text mText1, mText2;
	private MenuItem mMenuNextLevel, mMenuMainMenu;
	/**
	 * Y of the egg row, computed in prepareMenu; it must be set before initEggs reads it.
	 */
	private int mEggsOffsetY;
	private Sprite mEgg1, mEgg2, mEgg3;

	@Override
	public int onInit() {
		super.onInit();

		mHelpTextSize = (int) (Core.getScale() * 30f);
		mHelpTextSpace = (int) (Core.getScale() * 5f);

		// background overlay
		mRect = new Rectangle(0, 0, Renderer.getWidth(), Renderer.getHeight());
		// The full-screen black overlay is rendered first in onRender, so everything else is drawn
		// over it at the configured alpha.
		mRect.setColor(Color.BLACK);
		mRect.setAlpha(GameConfig.DEF_MENU_ALPHA);

		// prepareText picks one of these at random using the array length, so adding a title means
		// growing the array as well.
		mTexts = new String[6];
		mTexts[0] = Core.getString(R.string.IDS_TITLE_GOOD_JOB);
		mTexts[1] = Core.getString(R.string.IDS_TITLE_VERY_NICE);
		mTexts[2] = Core.getString(R.string.IDS_TITLE_CONGRATULATIONS);
		mTexts[3] = Core.getString(R.string.IDS_TITLE_GREAT);
		mTexts[4] = Core.getString(R.string.IDS_TITLE_FANTASTIC);
		mTexts[5] = Core.getString(R.string.IDS_TITLE_PERFECT);

		// load otf fonts
		if (mTypefaceLight == null) {
			// Loaded only while the field is null, so running onInit again on the same instance
			// reuses both typefaces.
			mTypefaceLight = Renderer.loadOtfFont(GameConfig.DEF_FONT_LIGHT_NAME);
		}
		if (mTypefaceBold == null) {
			mTypefaceBold = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
		}
		
		// show ad
		Core.showAd();

		// initialisation
		prepareMenu();
		// Order matters: prepareText reads the menu height and offset, initEggs reads mEggsOffsetY
		// set in prepareMenu, and initMenuInAnimation dereferences the texts, so these must follow
		// prepareMenu.
		prepareText();
		initEggs();

		// disable menu options
		GameManager.getInstance().disableOptionsMenu();

		// init modifiers
		initMenuInAnimation();

		return 0;
	}

	@Override
	public int onTerm() {
		super.onTerm();

		Debug.inf(getClass().getName(), "onTerm()");
		// Undoes the disableOptionsMenu call made in onInit.
		GameManager.getInstance().enableOptionsMenu();

		return 0;
	}

	@Override
	public int onPause() {
		super.onPause();

		Debug.inf(getClass().getName(), "onPause()");

		return 0;
	}

	@Override
	public int onResume() {
		super.onResume();

		return 0;
	}

	@Override
	public int onUpdate() {
		mMenu.update();
		mText1.update();
		mText2.update();
		updateEggs();

		return 0;
	}

	@Override
	public int onRender() {
		// Drawn back to front: overlay, texts, buttons, then eggs.
		mRect.render();
		drawHelp();
		mMenu.render();
		renderEggs();

		return 0;
	}

	@Override
	public boolean onTouchEvent(InputEvent event) {
		// While the menu reports active modifiers, the event is reported as handled but never
		// reaches the buttons, so a button cannot be pressed again during the slide in or out.
		if (mMenu.areModifiersActive() == true) {
			// accept event but block it
			return true;
		}
		return mMenu.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(InputEvent event) {
		if (mMenu.areModifiersActive() == true) {
			// accept event but block it
			return true;
		}
		// BACK behaves like the next-level button, not the main-menu one.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onMenuNextLevel();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(InputEvent event) {
		// BACK key-up is always reported as handled, even while animations run; any other key
		// falls through as unhandled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Debug.inf(getClass().getName(), "Blocking the BACK key!");
			// consume event, block it
			return true;
		}
		Debug.inf(getClass().getName(), "onKeyUp");
		return false;
	}

	/**
	 * Creates the menu buttons and places the menu on the screen
	 */
	private void prepareMenu() {
		mMenu = new Menu();

		// menu main menu
		{
			// create handler
			MenuHandlerFx handler = new MenuHandlerFx() {
				@Override
				public void onUp() {
					super.onUp();
					onMenuMainMenu();
				}

				@Override
				public void onDown() {
				}

				@Override
				public void onMove() {
				}
			};

			// load bitmaps
			Sprite sprite = new Sprite(R.drawable.menu_main_menu, 0, 0);
			Sprite spriteHover = new Sprite(R.drawable.menu_main_menu_hover, 0, 0);
			// The hover sprite is passed for both of the last two states.
			mMenuMainMenu = new MenuItem(sprite, spriteHover, spriteHover, handler);
			mMenu.addItem(mMenuMainMenu);
		}

		// Kept outside the block so the egg offset can be computed from it: the row sits 10 scaled
		// pixels below this sprite's bottom, so y 400, height 80 and scale 2 give 500.
		Sprite nextLevelHover;

		// menu next level
		{
			// create handler
			MenuHandlerFx handler = new MenuHandlerFx() {
				@Override
				public void onUp() {
					super.onUp();
					onMenuNextLevel();
				}

				@Override
				public void onDown() {
				}

				@Override
				public void onMove() {
				}
			};

			// load bitmaps
			Sprite sprite = new Sprite(R.drawable.menu_next_level, 0, 0);
			nextLevelHover = new Sprite(R.drawable.menu_next_level_hover, 0, 0);
			mMenuNextLevel = new MenuItem(sprite, nextLevelHover, nextLevelHover, handler);
			mMenu.addItem(mMenuNextLevel);
		}

		// set menu position and orientation
		mMenu.setPositionType(Menu.POSITION_CENTER);
		mMenu.setShapeType(1);

		// set spacing between menu items
		mMenu.setHorizontalItemsOffset((int) (Core.getScale() * MENU_BTN_SPACE));

		// add offset to the calculated position in order to shift the menu by
		// that value
		mMenu.setOffset(0, Core.getScale() * 35f);

		// prepare egg offset
		mEggsOffsetY = (int) (nextLevelHover.getCoordsY() + Core.getScale() * 10f) + nextLevelHover.getHeight();
	}

	/**
	 * Initialises the animations when the views appear on the screen.
	 */
	private void initMenuInAnimation() {
		// prepare menu main menu
		{
			// The target is captured from the laid-out position before setCoordsX moves the button
			// just past the left edge, so it slides from x = -width back to its place after a
			// delay of 100.
			SceneNode node = mMenuMainMenu;

			// position from to
			Vector3d from = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
			Vector3d to = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

			// set position
			node.setCoordsX(-node.getWidth());
			// modifier
			node.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, 100, GameConfig.DEF_ANIM_DURATION));
		}

		// prepare menu next level
		{
			// Mirrors the main-menu button, entering from the right edge at x =
			// Renderer.getWidth().
			SceneNode node = mMenuNextLevel;

			// position from to
			Vector3d from = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
			Vector3d to = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

			// set position
			node.setCoordsX(Renderer.getWidth());
			// modifier
			node.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, 100, GameConfig.DEF_ANIM_DURATION));
		}

		// text fade in
		{
			// Alpha starts at 0 so the text stays invisible until its fade begins; the second text
			// uses delay 200, staggering it after this one.
			mText1.setAlpha(0);
			ModifierAlpha modifier = new ModifierAlpha(
					AnimationType.QUADRATICOUT, 0, 255, 100, GameConfig.DEF_ANIM_DURATION);
			mText1.addModifier(modifier);
		}

		{
			mText2.setAlpha(0);
			ModifierAlpha modifier = new ModifierAlpha(
					AnimationType.QUADRATICOUT, 0, 255, 200, GameConfig.DEF_ANIM_DURATION);
			mText2.addModifier(modifier);
		}

		// init egg animations
		int delay = 400;

		// Egg delays go 500, 600 and 700 for three eggs, so they rise one after another; each
		// target is captured before the egg is moved to the bottom edge.
		if (mEgg1 != null) {
			delay = 500;
			Vector3d from = new Vector3d(mEgg1.getCoordsX(), Renderer.getHeight(), 0);
			Vector3d to = new Vector3d(mEgg1.getCoordsX(), mEgg1.getCoordsY(), 0);

			// set position
			mEgg1.setCoordsY(Renderer.getHeight());
			// modifier
			mEgg1.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, 500, GameConfig.DEF_ANIM_DURATION));
		}

		if (mEgg2 != null) {
			delay += 100;
			Vector3d from = new Vector3d(mEgg2.getCoordsX(), Renderer.getHeight(), 0);
			Vector3d to = new Vector3d(mEgg2.getCoordsX(), mEgg2.getCoordsY(), 0);

			// set position
			mEgg2.setCoordsY(Renderer.getHeight());
			// modifier
			mEgg2.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, delay, GameConfig.DEF_ANIM_DURATION));
		}

		if (mEgg3 != null) {
			delay += 100;
			Vector3d from = new Vector3d(mEgg3.getCoordsX(), Renderer.getHeight(), 0);
			Vector3d to = new Vector3d(mEgg3.getCoordsX(), mEgg3.getCoordsY(), 0);

			// set position
			mEgg3.setCoordsY(Renderer.getHeight());
			// modifier
			mEgg3.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, delay, GameConfig.DEF_ANIM_DURATION));
		}
	}

	/**
	 * Initialises the animations when the views disappear from the screen.
	 * 
	 * @param action the action performed when the animation finishes
	 */
	private void initMenuOutAnimation(MenuAction action) {
		// prepare menu main menu
		{
			// Reverses the in-animation, starting from the current position, so no coordinates are
			// set beforehand.
			SceneNode node = mMenuMainMenu;

			// position from to
			Vector3d from = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
			Vector3d to = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);

			// modifier
			node.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, 100, GameConfig.DEF_ANIM_DURATION));
		}

		// prepare menu next level
		{
			SceneNode node = mMenuNextLevel;

			// position from to
			Vector3d from = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
			Vector3d to = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);

			// modifier
			ModifierPosition positionModifier = new ModifierPosition(
					AnimationType.QUADRATICOUT, from, to, 100, GameConfig.DEF_ANIM_DURATION);
			node.addModifier(positionModifier);

			// Only this modifier gets a listener, so the chosen action depends on the next-level
			// button's slide; other out modifiers carry no listener and some start later (up to
			// 500 for the eggs).
			switch (action) {
			case ACTION_NEXT_LEVEL:
				positionModifier.addListener(new onMenuNextLevelListener());
				break;
			case ACTION_MAIN_MENU:
				positionModifier.addListener(new onMenuMainMenuListener());
				break;
			default:
				break;
			}
		}

		// text fade out
		{
			// Forced to full opacity so the fade always starts from 255.
			mText1.setAlpha(255);
			ModifierAlpha modifier = new ModifierAlpha(
					AnimationType.QUADRATICOUT, 255, 0, 100, GameConfig.DEF_ANIM_DURATION);
			mText1.addModifier(modifier);
		}

		{
			mText2.setAlpha(255);
			ModifierAlpha modifier = new ModifierAlpha(
					AnimationType.QUADRATICOUT, 255, 0, 200, GameConfig.DEF_ANIM_DURATION);
			mText2.addModifier(modifier);
		}

		// init egg animations
		int delay = 200;

		// Out delays go 300, 400 and 500; each egg fades and drops to the bottom edge with the
		// same delay for both modifiers.
		if (mEgg1 != null) {
			delay = 300;

			// alpha modifier
			mEgg1.setAlpha(255);
			mEgg1.addModifier(new ModifierAlpha(AnimationType.QUADRATICOUT, 255, 0,
					300, GameConfig.DEF_ANIM_DURATION));

			// position modifier
			Vector3d from = new Vector3d(mEgg1.getCoordsX(), mEgg1.getCoordsY(), 0);
			Vector3d to = new Vector3d(mEgg1.getCoordsX(), Renderer.getHeight(), 0);
			// modifier
			mEgg1.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, 300, GameConfig.DEF_ANIM_DURATION));
		}

		if (mEgg2 != null) {
			delay += 100;

			// alpha modifier
			mEgg2.setAlpha(255);
			mEgg2.addModifier(new ModifierAlpha(AnimationType.QUADRATICOUT, 255, 0,
					delay, GameConfig.DEF_ANIM_DURATION));

			// position modifier
			Vector3d from = new Vector3d(mEgg2.getCoordsX(), mEgg2.getCoordsY(), 0);
			Vector3d to = new Vector3d(mEgg2.getCoordsX(), Renderer.getHeight(), 0);
			// modifier
			mEgg2.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, delay, GameConfig.DEF_ANIM_DURATION));
		}

		if (mEgg3 != null) {
			delay += 100;

			// alpha modifier
			mEgg3.setAlpha(255);
			mEgg3.addModifier(new ModifierAlpha(AnimationType.QUADRATICOUT, 255, 0,
					delay, GameConfig.DEF_ANIM_DURATION));

			// position modifier
			Vector3d from = new Vector3d(mEgg3.getCoordsX(), mEgg3.getCoordsY(), 0);
			Vector3d to = new Vector3d(mEgg3.getCoordsX(), Renderer.getHeight(), 0);
			// modifier
			mEgg3.addModifier(new ModifierPosition(AnimationType.QUADRATICOUT, from, to, delay, GameConfig.DEF_ANIM_DURATION));
		}
	}

	/**
	 * Advances the level in GameManager before popping this state, so the play state beneath
	 * carries on with the next level; a non-zero pop result is only logged.
	 */
	private class onMenuNextLevelListener implements ModifierListener {
		@Override
		public void onFinish() {
			Debug.inf(TAG, "Going to next level");
			// tell game manager to pass to next level and pop this state out
			GameManager.getInstance().nextLevel();
			if (Core.popState() != 0) {
				Debug.err(getClass().getName(), "Problem with poping the state!");
			}
		}
	}

	/**
	 * Replaces the current state with a new main-menu state; a non-zero result is only logged.
	 */
	private class onMenuMainMenuListener implements ModifierListener {
		@Override
		public void onFinish() {
			// change to main menu
			if (Core.changeState(new StateMainMenu(true)) != 0) {
				Debug.err(getClass().getName(), "Problem with changing the state!");
			}
		}
	}

	/**
	 * Starts the out animation, then goes to the next level.
	 */
	private void onMenuNextLevel() {
		initMenuOutAnimation(MenuAction.ACTION_NEXT_LEVEL);
	}

	/**
	 * Starts the out animation, then changes the state to the main menu.
	 */
	private void onMenuMainMenu() {
		initMenuOutAnimation(MenuAction.ACTION_MAIN_MENU);
	}

	/**
	 * Creates the texts.
	 */
	private void prepareText() {
		// calculate text position
		int posY = (Renderer.getHeight() - mMenu.getMenuHeight()) / 2 + (int) (mMenu.getOffsetY());
		// Starts at the top of the centred menu plus its offset, then moves up two text lines:
		// height 1080, menu 200 and offset 70 give 510, and size 60 with spacing 10 moves it to
		// 370.
		posY -= (mHelpTextSize + mHelpTextSpace) * 2;

		// congratulation text
		{
			// get a text message for the player
			Random rand = new Random();
			// nextInt(6) returns 0 to 5, each title equally likely.
			String text = mTexts[rand.nextInt(mTexts.length)];
			
			// Created at x 0 and centred only after the bold typeface is set, so the centring uses
			// the width read after the typeface change.
			mText1 = new Text(text, 0, posY, mHelpTextSize + (int)(Core.getScale() * 10f), Color.WHITE);
			mText1.setTypeface(mTypefaceBold);
			int posX = (Renderer.getWidth() - mText1.getWidth()) / 2;
			mText1.setCoordsXY(posX, posY);
			// The second text ends 1.5 text sizes below the title: 370 becomes 400 here, then 460
			// in the next block.
			posY += mHelpTextSize / 2;
		}

		// level completed text
		{
			// The title's x is only a placeholder until the centred position is set below.
			mText2 = new Text(Core.getString(R.string.IDS_TITLE_LEVEL_COMPLETED), mText1.getCoordsX(), posY,
					mHelpTextSize, Color.WHITE);
			mText2.setTypeface(mTypefaceLight);
			int posX = (Renderer.getWidth() - mText2.getWidth()) / 2;
			posY += mHelpTextSize;
			mText2.setCoordsXY(posX, posY);
		}
	}

	/**
	 * Renders the texts.
	 */
	private void drawHelp() {
		// congratulation text
		mText1.render();
		// level completed text
		mText2.render();
	}

	/**
	 * Creates egg images depending on the number of collected eggs.
	 */
	private void initEggs() {
		// get number of collected eggs
		int eggs = GameManager.getInstance().getPlayer().getEggs();

		// initialize
		mEgg3 = null;
		// All three are cleared first, so a count outside 1 to 3 (including 0, negatives or more
		// than three) leaves no eggs, and every egg use checks for null.
		mEgg2 = null;
		mEgg1 = null;

		switch (eggs) {
		case 3:
			// create 3 images
			int spaceBetweenEggs = (int) (8f * Core.getScale());
			mEgg1 = new Sprite(0, 0);
			mEgg1.load(R.drawable.golden_egg_big);
			// calculate the position of all eggs
			int posX = (Renderer.getWidth() - mEgg1.getWidth() * 3 - spaceBetweenEggs * 2) / 2;
			// Centres three eggs and two gaps: width 1080, egg width 200 and gap 16 give (1080 -
			// 600 - 32) / 2 = 224, then 440 and 656.
			mEgg1.setCoordsXY(posX, mEggsOffsetY);

			// egg 2
			mEgg2 = new Sprite(0, 0);
			mEgg2.load(R.drawable.golden_egg_big);
			posX += mEgg2.getWidth() + spaceBetweenEggs;
			mEgg2.setCoordsXY(posX, mEggsOffsetY);

			// egg 3
			mEgg3 = new Sprite(0, 0);
			mEgg3.load(R.drawable.golden_egg_big);
			posX += spaceBetweenEggs + mEgg3.getWidth();
			mEgg3.setCoordsXY(posX, mEggsOffsetY);
			break;
		case 2:
			// Reuses the variables declared in case 3, since switch cases share one scope, with a
			// wider gap: at scale 2 the gap is 20, so (1080 - 400 - 20) / 2 = 330 and the second
			// egg sits at 550.
			spaceBetweenEggs = (int) (10f * Core.getScale());
			// egg 1
			mEgg1 = new Sprite(0, 0);
			mEgg1.load(R.drawable.golden_egg_big);
			posX = (Renderer.getWidth() - mEgg1.getWidth() * 2 - spaceBetweenEggs) / 2;
			mEgg1.setCoordsXY(posX, mEggsOffsetY);
			// egg 2
			mEgg2 = new Sprite(0, 0);
			mEgg2.load(R.drawable.golden_egg_big);
			posX += mEgg2.getWidth() + spaceBetweenEggs;
			mEgg2.setCoordsXY(posX, mEggsOffsetY);
			break;
		case 1:
			// egg 1
			mEgg1 = new Sprite(0, 0);
			mEgg1.load(R.drawable.golden_egg_big);
			// A single egg is centred horizontally: (1080 - 200) / 2 = 440.
			posX = (Renderer.getWidth() - mEgg1.getWidth()) / 2;
			mEgg1.setCoordsXY(posX, mEggsOffsetY);
			break;
		case 0:
		default:
			break;
		}
	}

	/**
	 * Updates the golden eggs.
	 */
	private void updateEggs() {
		if (mEgg1 != null) {
			mEgg1.update();
		}
		if (mEgg2 != null) {
			mEgg2.update();
		}
		if (mEgg3 != null) {
			mEgg3.update();
		}
	}

	/**
	 * Renders the golden eggs.
	 */
	private void renderEggs() {
		if (mEgg1 != null) {
			mEgg1.render();
		}
		if (mEgg2 != null) {
			mEgg2.render();
		}
		if (mEgg3 != null) {
			mEgg3.render();
		}
	}
}

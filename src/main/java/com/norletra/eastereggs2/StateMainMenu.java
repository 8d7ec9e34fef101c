/*
 * Builds and runs the main menu screen. onInit applies the sound settings from config, stretches
 * the background, scales the board skin for the current world, builds the five-item menu and sets
 * up the clouds and particles. It then drops each menu item in from above the screen, one after
 * another. Each frame, onUpdate advances the clouds, particles and menu, and onRender draws them
 * in layer order. Touches are swallowed while any item is still moving. onResume rebuilds the menu
 * and replays the drop animation.
 */
package com.norletra.eastereggs2;

import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.SoundManager;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

public class StateMainMenu extends GameState
{
	/**
	 * Read only in onInit, so resuming the state never restarts the menu music.
	 */
	private boolean mPlayMusicOnInit;

	private static final String TAG = "StateMainMenu";
	private Sprite mBkg;
	private Menu mMenu;
	private MenuItem mMenuItemStart, mMenuItemHelp, mMenuItemHomepage, mMenuItemSettings, mMenuItemExit;
	private CloudsAnimation mClouds;
	private Particles mParticles;

	/**
	 * Base particle size before scaling; onInit multiplies it by Core.getScale() and truncates, so
	 * a scale of 1.5 gives 67 by 90.
	 */
	private static final int DEF_PARTICLE_WIDTH = 45;
	private static final int DEF_PARTICLE_HEIGHT = 60;
	
	public StateMainMenu(boolean playMusicOnInit)
	{
		mPlayMusicOnInit = playMusicOnInit;
	}
	
	@Override
	public int onInit()
	{
		super.onInit();

		//Ensure the game manager instance exists:
		GameManager.getInstance();
		
		//Set sound settings:
		SoundManager.setEnabledSound(GameConfig.getInstance().isSoundEnabled());
		SoundManager.setEnabledMusic(GameConfig.getInstance().isMusicEnabled());

		mBkg = new Sprite(R.drawable.bkg_mainmenu, 0, 0);
		// Stretches the sprite so the background covers the whole renderer, whatever the device
		// resolution.
		mBkg.scale(Renderer.getWidth(), Renderer.getHeight());

		// The skin is restored before scale() is called, which resizes it for the world currently
		// chosen in GameConfig.
		BoardSkin.getInstance().restore();
		BoardSkin.getInstance().scale(GameConfig.getInstance().getCurrentWorld(), (int) (Core.getScale() * DEF_PARTICLE_WIDTH), (int) (Core.getScale() * DEF_PARTICLE_HEIGHT));

		prepareMenu();

		//Prepare clouds:
		mClouds = new CloudsAnimation(6, Renderer.getWidth(), (int) (Renderer.getHeight() - Core.getBitmapScale() * 300));
		
		// The cloud band is the renderer height minus 300 bitmap-scaled pixels; for example, 800 -
		// 1.0 * 300 = 500. One update runs here, before the first frame is rendered.
		mClouds.generate();
		mClouds.update();
		mParticles = new Particles();

		// Only states built with playMusicOnInit set start the looping menu music.
		if(mPlayMusicOnInit)
		{
			Resources.playMusic(Resources.DEF_MUSIC_MENU, true);
		}
		
		GameManager.getInstance().disableOptionsMenu(); //Disable the options menu
		
		Core.showAd();
		Core.getTimer().restart();

		// This must come after prepareMenu, because the animation reads each item's current
		// position as its landing point.
		initMenuInAnimation();

		return 0; //No errors
	}
	
	@Override
	public int onTerm()
	{
		super.onTerm();
		Debug.inf(TAG, "onTerm()");
		return 0; //No errors
	}
	
	@Override
	public int onPause()
	{
		super.onPause();
		Debug.inf(TAG, "onPause()");
		return 0; //No errors
	}
	
	@Override
	public int onResume()
	{
		super.onResume();
		Debug.inf(TAG, "onResume()");
		Core.showAd();
		mMenu.show();
		// A brand new Menu replaces the old one, so the drop animation starts from freshly
		// laid-out items.
		prepareMenu();

		initMenuInAnimation();

		return 0; //No errors
	}
	
	@Override
	public int onUpdate()
	{
		mClouds.update();
		mParticles.update();
		mMenu.update();

		return 0; //No errors
	}
	
	@Override
	public int onRender()
	{
		// Draw order sets the layers: background, clouds, menu, and particles last so they sit on
		// top of the buttons.
		mBkg.render();
		mClouds.render();
		mMenu.render();
		mParticles.render();

		return 0; //No errors
	}
	
	public boolean onTouchEvent(InputEvent event)
	{
		//Ignore input when modifiers are working:
		if(mMenu.areModifiersActive())
		{
			// Returning true consumes the touch without passing it to the menu, so an item can't
			// be pressed while it is still dropping in.
			return true;
		}

		return mMenu.onTouchEvent(event);
	}
	public boolean onKeyDown(InputEvent event)
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Back doesn't quit directly; it sends a message asking for the exit confirmation
			// dialog.
			Core.sendMessage(GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP, null);
			return true; //Yes, we have finished the handling of the event!
		}

		return false; //No, we haven't finished the handling of the event!
	}
	public boolean onKeyUp(InputEvent event)
	{
		// The release of Back is consumed as well, so the press handled in onKeyDown is the only
		// reaction to it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) //Block the back key press!
		{
			Debug.inf(TAG, "Blocking the BACK key!");
			return true; //Yes, we have finished the handling of the event!
		}

		Debug.inf(TAG, "onKeyUp");

		return false; //No, we haven't finished the handling of the event!
	}

	private void prepareMenu()
	{
		// A fresh Menu is built on every call and the item fields are reassigned. Each item uses
		// its hover sprite for both of its non-normal states, and each handler runs super.onUp()
		// before its menu action.
		mMenu = new Menu();
		mMenu.setPositionType(Menu.POSITION_MANUAL);
		
		MenuHandlerFx handlerStart = new MenuHandlerFx()
		{
			public void onUp()
			{
				super.onUp();
				onMenuNewGame();
			}
			
			public void onDown() { }
			public void onMove() { }
		};

		// Both sizes are in bitmap-scaled pixels and truncated to int. Each sprite's third
		// coordinate is its first plus w, and h is passed as its last argument.
		int w = (int) getScaled(42);
		int h = (int) getScaled(50);

		SpriteMenuCustom menuPlayNormal = new SpriteMenuCustom(R.drawable.menu_play, getScaled(200), getScaled(0), getScaled(200) + w, getScaled(477), h);
		SpriteMenuCustom menuPlayHover = new SpriteMenuCustom(R.drawable.menu_play_hover, getScaled(200), getScaled(0), getScaled(200) + w, getScaled(477), h);
		
		mMenuItemStart = new MenuItem(menuPlayNormal, menuPlayHover, menuPlayHover, handlerStart);
		mMenuItemStart.setCoordsZ(2);
		mMenu.addItem(mMenuItemStart);
		
		MenuHandlerFx handlerSettings = new MenuHandlerFx()
		{
			public void onUp()
			{
				super.onUp();
				onMenuSettings();
			}
			
			public void onDown() { }
			public void onMove() { }
		};
		
		SpriteMenuCustom menuSettingsNormal = new SpriteMenuCustom(R.drawable.menu_settings, getScaled(120), getScaled(0), getScaled(120) + w, getScaled(250), h);
		SpriteMenuCustom menuSettingsHover = new SpriteMenuCustom(R.drawable.menu_settings_hover, getScaled(120), getScaled(0), getScaled(120) + w , getScaled(250), h);
		
		mMenuItemSettings = new MenuItem(menuSettingsNormal, menuSettingsHover, menuSettingsHover, handlerSettings);
		// Z values are 2 for Start and Exit, 1 for Help, 0 for Homepage and -1 for Settings.
		mMenuItemSettings.setCoordsZ(-1);
		mMenu.addItem(mMenuItemSettings);

		MenuHandlerFx handlerHomepage = new MenuHandlerFx()
		{
			public void onUp()
			{
				super.onUp();
				onMenuHomepage();
			}

			public void onDown() { }
			public void onMove() { }
		};

		SpriteMenuCustom menuHomepageNormal = new SpriteMenuCustom(R.drawable.menu_homepage, getScaled(260), getScaled(0), getScaled(260) + w, getScaled(210), h);
		SpriteMenuCustom menuHomepageHover = new SpriteMenuCustom(R.drawable.menu_homepage_hover, getScaled(260), getScaled(0), getScaled(260) + w, getScaled(210), h);

		mMenuItemHomepage = new MenuItem(menuHomepageNormal, menuHomepageHover, menuHomepageHover, handlerHomepage);
		mMenuItemHomepage.setCoordsZ(0);
		mMenu.addItem(mMenuItemHomepage);

		MenuHandlerFx handlerHelp = new MenuHandlerFx()
		{
			public void onUp()
			{
				super.onUp();
				onMenuHelp();
			}
			
			public void onDown() { }
			public void onMove() { }
		};
		
		SpriteMenuCustom menuHelpNormal = new SpriteMenuCustom(R.drawable.menu_help, getScaled(340), getScaled(0), getScaled(340) + w, getScaled(348), h);
		SpriteMenuCustom menuHelpHover = new SpriteMenuCustom(R.drawable.menu_help_hover, getScaled(340), getScaled(0), getScaled(340) + w, getScaled(348), h);
		
		mMenuItemHelp = new MenuItem(menuHelpNormal, menuHelpHover, menuHelpHover, handlerHelp);
		mMenuItemHelp.setCoordsZ(1);
		mMenu.addItem(mMenuItemHelp);

		MenuHandlerFx handlerExit = new MenuHandlerFx()
		{
			public void onUp()
			{
				super.onUp();
				onMenuExit();
			}
			
			public void onDown() { }
			public void onMove() { }
		};
		
		SpriteMenuCustom menuExitNormal = new SpriteMenuCustom(R.drawable.menu_exit, getScaled(60), getScaled(0), getScaled(60) + w, getScaled(394), h);
		SpriteMenuCustom menuExitHover = new SpriteMenuCustom(R.drawable.menu_exit_hover, getScaled(60), getScaled(0), getScaled(60) + w, getScaled(394), h);
		
		mMenuItemExit = new MenuItem(menuExitNormal, menuExitHover, menuExitHover, handlerExit);
		mMenuItemExit.setCoordsZ(2);
		mMenu.addItem(mMenuItemExit);
		
		// Sorting runs once, after all five items are added, so the Z values set above decide the
		// order the menu keeps.
		mMenu.sortByZ();
	}

	/**
	 * Each item is moved up to y = -height, which is just above the screen. It then eases back to
	 * its laid-out y with a quadratic ease-out, keeping its x. Delays step by 200 from 100, giving
	 * 100, 300, 500, 700 and 900 for Start, Exit, Help, Homepage and Settings.
	 */
	private void initMenuInAnimation()
	{
		long animationDuration = GameConfig.DEF_ANIM_DURATION;
		long delay = 100;

		SceneNode node = mMenuItemStart;
		Vector3d posFrom = new Vector3d(node.getCoordsX(), -node.getHeight(), 0);
		// The target is captured before setCoordsY moves the node; otherwise it would animate to
		// the off-screen position.
		Vector3d posTo = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
		
		node.setCoordsY(-node.getHeight());
		
		ModifierPosition positionMod = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, posFrom, posTo, delay, animationDuration);
		node.addModifier(positionMod);
		delay += 200;

		node = mMenuItemExit;
		posFrom = new Vector3d(node.getCoordsX(), -node.getHeight(), 0);
		posTo = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

		node.setCoordsY(-node.getHeight());

		positionMod = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, posFrom, posTo, delay, animationDuration);
		node.addModifier(positionMod);
		delay += 200;

		node = mMenuItemHelp;
		posFrom = new Vector3d(node.getCoordsX(), -node.getHeight(), 0);
		posTo = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

		node.setCoordsY(-node.getHeight());

		positionMod = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, posFrom, posTo, delay, animationDuration);
		node.addModifier(positionMod);
		delay += 200;

		node = mMenuItemHomepage;
		posFrom = new Vector3d(node.getCoordsX(), -node.getHeight(), 0);
		posTo = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

		node.setCoordsY(-node.getHeight());

		positionMod = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, posFrom, posTo, delay, animationDuration);
		node.addModifier(positionMod);
		delay += 200;

		node = mMenuItemSettings;
		posFrom = new Vector3d(node.getCoordsX(), -node.getHeight(), 0);
		posTo = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);

		node.setCoordsY(-node.getHeight());

		positionMod = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, posFrom, posTo, delay, animationDuration);
		// Every item has the same duration and Settings has the largest delay, so its modifier
		// finishes last.
		node.addModifier(positionMod);

		//Attach the listener only to the last element in the chain:
		positionMod.addListener(new onMenuAnimationInListener());
	}

	/**
	 * Fires once the final drop finishes and tells the core that the main menu has loaded.
	 */
	private class onMenuAnimationInListener implements ModifierListener
	{
		@Override
		public void onFinish()
		{
			Core.sendMessage(GameConfig.DEF_MSG_MAIN_MENU_LOADED, null);
		}
	}

	private void onMenuNewGame()
	{
		Debug.inf(TAG, "Going to play!");

		// A nonzero result from changeState is only logged; nothing else reacts to it.
		if(changeState(new StateChooseWorld()) != 0)
		{
			Debug.err(TAG, "Problem with changing the state!");
		}
	}
	
	private void onMenuSettings()
	{
		// Settings and Help both open a dialog through Core.showDlg, using their own message IDs
		// from GameConfig.
		Core.showDlg(GameConfig.DEF_MSG_DLG_SETTINGS, null);
	}
	
	private void onMenuHelp()
	{
		Core.showDlg(GameConfig.DEF_MSG_DLG_HELP, null);
	}

	private void onMenuExit()
	{
		Debug.inf(TAG, "Exiting!");
		Core.quit();
	}

	private void onMenuHomepage()
	{
		Debug.inf(TAG, "Going to view the homepage.");
		Core.openHomepage();
	}

	/**
	 * Converts a layout value into device pixels by the bitmap scale; for example, 200 at scale
	 * 1.5 returns 300.0. Callers that need an int truncate the result.
	 */
	private float getScaled(int value)
	{
		return (value * Core.getBitmapScale());
	}
}

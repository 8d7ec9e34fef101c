package com.norletra.eastereggs2;

import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;

/**
 * Gameplay state. It draws the background, forwards update, render and touches to the GameManager
 * singleton, and reacts to its state notifications by pushing overlay states.
 */
public class StatePlay extends GameState {
	private static final String TAG = "StatePlay";
	private GameManager mGameManager;
	private GameListener mGameListener;
	private Sprite mBkg;
	private int mLevelToStart;

	/**
	 * The level is only used later, when onInit passes it to restartGame.
	 */
	public StatePlay(int levelToStart) {
		mLevelToStart = levelToStart;
	}

	@Override
	public int onInit() {
		super.onInit();
		Debug.inf(getClass().getName(), "onInit()");

		// hide FPS marker
		Core.hideFps();
		Core.showAd();

		// get reference to game manager
		mGameManager = GameManager.getInstance();
		// Enabled while playing. StateNextLevel disables it on init and enables it again on term,
		// and onTerm here disables it.
		mGameManager.enableOptionsMenu();

		// background
		mBkg = new Sprite(R.drawable.bkg_gameplay, 0, 0);
		// Stretched to the full renderer size.
		mBkg.scale(Renderer.getWidth(), Renderer.getHeight());

		// initialise the game listener
		initGameListener();
		// start the game on proper level
		mGameManager.restartGame(mLevelToStart);
		
		// play music
		Resources.playMusic(Resources.DEF_MUSIC_GAME, true);

		return 0;
	}

	@Override
	public int onTerm() {
		super.onTerm();

		Debug.inf(getClass().getName(), "onTerm()");

		// unregister from receiving game notifications
		mGameManager.removeListener(mGameListener);
		mGameManager.disableOptionsMenu();
		
		// stop music
		Resources.stopMusic();
		
		return 0;
	}

	@Override
	public int onPause() {
		Debug.inf(getClass().getName(), "onPause()");
		super.onPause();

		return 0;
	}

	@Override
	public int onResume() {
		Debug.inf(getClass().getName(), "onResume()");

		Core.showAd();

		super.onResume();

		return 0;
	}

	@Override
	public int onUpdate() {
		mGameManager.update();

		return 0;
	}

	@Override
	public int onRender() {
		// background
		mBkg.render();

		// game manager
		mGameManager.render();

		return 0;
	}

	@Override
	public boolean onTouchEvent(InputEvent event) {
		// Touches reach the game only while the level runs. In the other states they are not passed
		// on, and unknown states are logged.
		switch (mGameManager.getState()) {
		// ongoing
		case GameManager.STATE_LEVEL_STARTED:
			return mGameManager.onTouchEvent(event);
		case GameManager.STATE_LEVEL_FINISHED:
		case GameManager.STATE_LEVEL_FAILED:
		case GameManager.STATE_GAME_FAILED:
		case GameManager.STATE_GAME_FINISHED:
			// block the event
			return false;
		default:
			Debug.err(TAG, "Unsupported game state: " + mGameManager.getState() + "!");
			break;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(InputEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// let the core handle the back key
			Core.sendMessage(GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME, null);
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// accept event only if menu options enabled
			if (GameManager.getInstance().isOptionsMenuEnabled()) {
				// show the options dialog
				Core.showDlg(GameConfig.DEF_MSG_DLG_MENU_CONTEXT, null);
				return true;
			}
		}
		
		Debug.inf(getClass().getName(), "onKeyDown");
		return false;
	}

	@Override
	public boolean onKeyUp(InputEvent event) {
		// The BACK release is consumed; the press has already sent the message to the core.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// block this event
			Debug.inf(getClass().getName(), "Blocking the MENU/BACK key!");
			return true;
		}
		return false;
	}

	/**
	 * Called when the level starts.
	 */
	private void onLevelStarted() {
		Debug.inf(TAG, "onLevelStarted()");
		Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_STARTED, null);
	}

	/**
	 * Called when game states switches to completed.
	 */
	private void onLevelFinished() {
		Debug.inf(TAG, "onLevelFinished, going to next level!");
		// With more levels, the next-level overlay is pushed over this state; otherwise the game
		// ends with the levels-done overlay.
		if (mGameManager.areMoreLevels()) {
			// push next level state
			if (Core.pushState(new StateNextLevel()) != 0) {
				Debug.err(TAG, "Problem with pushing the state!");
			}
			// notify the core
			Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_FINISHED, null);
		} else {
			Debug.inf(TAG, "No more levels, game finished!");
			// finish the game
			onGameFinished();
		}
	}

	/**
	 * Called when the level fails.
	 */
	private void onLevelFailed() {
		Debug.inf(TAG, "onLevelFailed, restarting level");
		// push try again screen
		if (Core.pushState(new StateTryAgain()) != 0) {
			Debug.err(TAG, "Problem with pushing the state!");
		}

		// notify the core
		Core.sendMessage(GameConfig.DEF_MSG_GAME_LEVEL_FAILED, null);
	}

	/**
	 * Called when game states switches to failed.
	 */
	private void onGameFailed() {
		Debug.inf(TAG, "onGameFailed");
	}

	/**
	 * Called when game state finishes.
	 */
	private void onGameFinished() {
		Debug.inf(TAG, "onGameFinished");
		
		// push levels done state
		if (pushState(new StateLevelsDone()) != 0) {
			Debug.err(getClass().getName(), "Problem with changing the state!");
		}
	}

	/**
	 * Implements the GameListener interface to monitor game related events.
	 */
	private void initGameListener() {
		// Must be registered before restartGame in onInit so notifications raised while starting
		// the level reach this state. onTerm removes it again.
		mGameListener = new GameListener() {

			@Override
			public void gameLoadingSuccess() {
			}

			@Override
			public void gameLoadingFailed() {
			}

			@Override
			public void gameSavedSuccess() {
			}

			@Override
			public void gameSavedFailed() {
			}

			@Override
			public void notify(GameManager mgr, int state) {
				// Maps notification states to handlers.
				switch (state) {
				case GameManager.STATE_LEVEL_STARTED:
					onLevelStarted();
					break;
				case GameManager.STATE_LEVEL_FINISHED:
					onLevelFinished();
					break;
				case GameManager.STATE_LEVEL_FAILED:
					onLevelFailed();
					break;
				case GameManager.STATE_GAME_FAILED:
					onGameFailed();
					break;
				case GameManager.STATE_GAME_FINISHED:
					onGameFinished();
					break;
				default:
					Debug.err(TAG, "Unsupported game state: " + state + "!");
					break;
				}
			}
		};

		// register for receiving game events
		mGameManager.addListener(mGameListener);
	}
}

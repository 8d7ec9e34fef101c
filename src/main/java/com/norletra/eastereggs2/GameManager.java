/*
 * Runs one level of a block-clearing puzzle as a single shared instance: it builds a board for the
 * current level, sends touches first to the top-bar buttons and then to the board, and keeps move
 * and remaining-block counts in the Player. Each update, once board particles stop, it decides
 * whether the level is finished (awarding 0 to 3 eggs) or failed. It saves records, eggs and
 * unlocked levels through GameConfig and reports each state change to listeners. It also draws the
 * top status bar. restartGame must run before update, render or touch handling, because the board
 * is only created there or by the level-changing methods.
 */
package com.norletra.eastereggs2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.InputEvent;
import com.norletra.core.Menu;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;

import java.util.ArrayList;

/**
 * Manage core game mechanics
 */
public class GameManager {

	private static final String TAG = "GameManager";
	
	/**
	 * Created lazily by getInstance and kept for the process lifetime.
	 */
	private static GameManager mInstance;
	/**
	 * State codes passed to listeners; update and onTouchEvent only act while the state is
	 * STATE_LEVEL_STARTED.
	 */
	public static final int STATE_LEVEL_STARTED = 0;
	public static final int STATE_LEVEL_FINISHED = 1;
	public static final int STATE_LEVEL_FAILED = 2;
	public static final int STATE_GAME_FAILED = 3;
	public static final int STATE_GAME_FINISHED = 4;
	private Player mPlayer;
	private Sprite mTopBkg;
	private Sprite mTopBkgShadow;
	private Sprite mTopEggGold1;
	private Sprite mTopEggGold2;
	private Sprite mTopEggGold3;
	private Typeface mTypefaceLight;
	private Typeface mTypefaceBold;
	private Menu mTopMenu;
	private MenuItem mTopMenuItem;
	private MenuItem mTopMenuUndoItem;
	private LevelManager mLevelManager;
	private ArrayList<GameListener> mListeners;
	private int mGameState;
	/**
	 * Read from GameConfig in restartGame; it selects the finishing rules in isLevelFinished and
	 * is the key for every saved record.
	 */
	private int mCurrentWorld;
	/**
	 * Level number before the last level change, compared with the new one in
	 * checkTopLevelPosition.
	 */
	private int mCurrentLevelNumberOld;
	/**
	 * Best move count saved for the current level, where -1 means no record yet; drawTopStatus and
	 * checkGameStatus both treat -1 that way.
	 */
	private int mMovesRecord;
	private float mSpaceX;
	private int mStatusTitleSize;
	private int mStatusLevelSize;
	/**
	 * Set when the level number text must be re-centred; the computed position is cached in the
	 * two offsets below.
	 */
	private boolean mTopLevelResetPosition;
	private int mTopLevelOffsetX;
	private int mTopLevelOffsetY;
	private BoardSprite mBoard;
	private boolean mIsOptionsMenu;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized GameManager getInstance() {
		if(null==mInstance) {
			mInstance = new GameManager();
		}
		return mInstance;
	}
	
	private GameManager() {
		Debug.inf(getClass().getName(), "GameManager contructor");
		mListeners = new ArrayList<GameListener>();
		mTopBkg = new Sprite(R.drawable.top_bkg, 0.0f, 0.0f);
		mTopBkg.scale(Renderer.getWidth(), mTopBkg.getHeight());
		mTopBkgShadow = new Sprite(R.drawable.top_bkg_shadow, 0.0f, 0.0f);
		mTopBkgShadow.setCoordsY(mTopBkg.getHeight());
		mTopBkgShadow.scale(Renderer.getWidth(), mTopBkgShadow.getHeight());
		mSpaceX = 4.0f * Core.getScale();
		mStatusTitleSize = (int) (18.0f * Core.getScale());
		mStatusLevelSize = (int) (30.0f * Core.getScale());
		mMovesRecord = -1;
		mPlayer = new Player();
		// The level manager gets the height left after the top bar, one ad height and another
		// third of an ad height.
		mLevelManager = new LevelManager(Renderer.getHeight() - mTopBkg.getHeight() - Core.getAdHeight() - Core.getAdHeight()/3);
		mTopLevelResetPosition = true;
		// mBoard is still null here, so the check inside prepareTopMenu leaves the undo button
		// disabled.
		prepareTopMenu();
	}
	
	/**
	 * The level number is set to levelId and the manager's nextLevel is then called, so the level
	 * loaded is whatever that call selects starting from levelId. The reset flag forces the level
	 * number to be re-centred.
	 */
	public void restartGame(int levelId) {
		GameConfig.getInstance().load();
		mCurrentWorld = GameConfig.getInstance().getCurrentWorld();
		mTopLevelResetPosition = true;
		
		mLevelManager.setCurrentWorld(mCurrentWorld);
		mLevelManager.getCurrentLevel().setNumber(levelId);
		mCurrentLevelNumberOld = mLevelManager.getCurrentLevelNumber();
		mLevelManager.nextLevel();

		// initBoard must run before initPlayer, which reads the field count from the new board;
		// initLevel switches the state to started and notifies listeners.
		initBoard();
		initPlayer();
		initLevel();
		initTopEggs();
		
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}
	
	/**
	 * Places the two buttons by hand at the right end of the bar, both vertically centred. With
	 * bar width 480, button width 40 and space 4, the menu button sits at x 436 and the undo
	 * button at 436 - 40 - 4 = 392.
	 */
	private void prepareTopMenu() {
		mTopMenu = new Menu();
		
		//Menu handler
		final MenuHandlerFx menuHandler = new MenuHandlerFx() {
			@Override
			public void onUp() {
				super.onUp();
				onMenuTopShow();
			}
			@Override
			public void onDown() {}
			@Override
			public void onMove() {}
		};
		
		//Menu item
		Sprite spNormal = new Sprite(R.drawable.btn_menu_normal, 0.0f, 0.0f);
		Sprite spHover = new Sprite(R.drawable.btn_menu_hover, 0.0f, 0.0f);
		
		mTopMenuItem = new MenuItem(spNormal, spHover, spHover, menuHandler);
		mTopMenu.addItem(mTopMenuItem);
		mTopMenu.setPositionType(Menu.POSITION_MANUAL);
		
		//Coords
		float x = mTopBkg.getWidth() - spNormal.getWidth() - mSpaceX;
		float y = (mTopBkg.getHeight() - spNormal.getHeight()) / 2;
		mTopMenuItem.setCoordsXY(x, y);
		
		
		//Undo Menu Handler
		final MenuHandlerFx undoHandler = new MenuHandlerFx() {
			@Override
			public void onUp() {
				super.onUp();
				onMenuTopUndo();
			}
			@Override
			public void onDown() {}
			@Override
			public void onMove() {}
		};
		
		//Undo Menu
		Sprite undoNormal = new Sprite(R.drawable.btn_menu_undo_normal, 0.0f, 0.0f);
		Sprite undoHover = new Sprite(R.drawable.btn_menu_undo_hover, 0.0f, 0.0f);
		Sprite undoDisabled = new Sprite(R.drawable.btn_menu_undo_disabled, 0.0f, 0.0f);
		
		mTopMenuUndoItem = new MenuItem(undoNormal, undoHover, undoHover, undoHandler);
		// The undo item shows this sprite while disabled; it is positioned to the same spot as the
		// item below.
		mTopMenuUndoItem.setNodeDisabled(undoDisabled);
		mTopMenu.addItem(mTopMenuUndoItem);
		
		//Coords
		x = mTopMenuItem.getCoordsX() - undoNormal.getWidth() - mSpaceX;
		y = (mTopBkg.getHeight() - undoNormal.getHeight()) / 2;
		mTopMenuUndoItem.setCoordsXY(x, y);
		undoDisabled.setCoordsXY(x, y);
		
		//Enable only when undo is available
		checkTopMenuUndo();
	}
	
	/**
	 * With no board yet, undo is unavailable and the button is disabled.
	 */
	private void checkTopMenuUndo() {
		if(isUndoOptionsMenu()) {
			mTopMenuUndoItem.enable();
		} else {
			mTopMenuUndoItem.disable();
		}
	}

	private void onMenuTopShow() {
		Core.showDlg(GameConfig.DEF_MSG_DLG_MENU_CONTEXT, null);
	}

	private void onMenuTopUndo() {
		undoMove();
	}
	
	/**
	 * Once the level finishes or fails, the board stops updating until a level init sets the state
	 * back to started.
	 */
	public void update() {
		//Update board only while the level is running
		if(mGameState == STATE_LEVEL_STARTED) {
			mBoard.update();
			checkGameStatus();
		}
	}
	
	/**
	 * Draw order matters: the board goes first so the semi-transparent top bar, texts and buttons
	 * overlap it, and the shadow is drawn last below the bar.
	 */
	public void render() {
		mBoard.render();
		drawTopBkg();
		drawTopStatus();
		mTopMenu.render();
		
		//Shadow
		mTopBkgShadow.render();
	}
	
	public boolean areMoreLevels() {
		return mLevelManager.isNextLevel();
	}
	
	/**
	 * A listener already in the list is not added a second time.
	 */
	public void addListener(GameListener listener) {
		if (mListeners != null) {
			if (false == mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}
	
	public void removeListener(GameListener listener) {
		if (mListeners != null) mListeners.remove(listener);
	}

	/**
	 * Passes this manager and the current state; called from initLevel, levelFinished, levelFailed
	 * and gameFinished.
	 */
	private void notifyListeners() {
		if (mListeners != null) {
			for (GameListener listener : mListeners) {
				listener.notify(this, mGameState);
			}
		}
	}
	
	private void gameSavedSuccessNotify() {
		if (mListeners != null) {
			for(GameListener listener : mListeners) {
				listener.gameSavedSuccess();
			}
		}
	}
	
	private void gameSavedFailedNotify() {
		if (mListeners != null) {
			for (GameListener listener : mListeners) {
				listener.gameSavedFailed();
			}
		}
	}
	
	private void gameLoadingSuccessNotify() {
		if (mListeners != null) {
			for (GameListener listener : mListeners) {
				listener.gameLoadingSuccess();
			}
		}
	}
	
	private void gameLoadingFailedNotify() {
		if (mListeners != null) {
			for (GameListener listener : mListeners) {
				listener.gameLoadingFailed();
			}
		}
	}
	
	public boolean isOptionsMenuEnabled() {
		return mIsOptionsMenu;
	}
	
	public void enableOptionsMenu() {
		mIsOptionsMenu = true;
	}
	
	public void disableOptionsMenu() {
		mIsOptionsMenu = false;
	}
	
	/**
	 * True when the current level is below both the highest unlocked level and the world's level
	 * count. For example, with 5 unlocked out of 30, level 4 gives true and level 5 gives false.
	 */
	public boolean isNextOptionsMenu() {
		int maxLevel = GameConfig.getInstance().getMaxLevel(mCurrentWorld);
		int curLevel = mLevelManager.getCurrentLevelNumber();
		if(curLevel<maxLevel && curLevel<GameConfig.getInstance().getMaxLevels(mCurrentWorld)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True from level 2 upward.
	 */
	public boolean isPrevOptionsMenu() {
		int currentLevel = mLevelManager.getCurrentLevelNumber();
		if(currentLevel>1) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isUndoOptionsMenu() {
		boolean result = false;
		if(mBoard!=null) {
			result = mBoard.isUndoAvailable();
		}
		return result;
	}
	
	public boolean isTopScore() {
		return true;
	}
	
	/**
	 * The top menu gets the event first; if it consumes it, the method returns at once and skips
	 * the undo refresh. The board only reacts to ACTION_DOWN, and a successful touch plays a
	 * sound, adds one move and syncs the remaining blocks from the board.
	 */
	public boolean onTouchEvent(InputEvent event) {
		boolean result = false;
		if(mGameState == STATE_LEVEL_STARTED) {
			result = mTopMenu.onTouchEvent(event);
			if(result) {
				return true;
			}
			if (event.getAction() == InputEvent.ACTION_DOWN) {
				result = mBoard.touch(event.getX(), event.getY());
				if(result) {
					Resources.playSound(Resources.DEF_SOUND_BALLS_BREAK, 0);
					mPlayer.updateMoves(1);
					mPlayer.setRemainedBlocks(mBoard.getRemainedBlocks());
				}
			}
			checkTopMenuUndo();
		}
		return result;
	}
	
	/**
	 * With no next level the state becomes STATE_GAME_FINISHED instead of loading anything. The
	 * old number is stored before advancing so checkTopLevelPosition can compare the two.
	 */
	public void nextLevel() {
		if (mLevelManager.isNextLevel() == false) {
			Debug.inf(TAG, "No more levels!");
			gameFinished();
			return;
		}
		mCurrentLevelNumberOld = mLevelManager.getCurrentLevelNumber();
		mLevelManager.nextLevel();
		checkTopLevelPosition();
		initBoard();
		initLevel();
		initPlayer();
		initTopEggs();
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}
	
	/**
	 * At the first level this returns silently with no state change or notification.
	 */
	public void previousLevel() {
		if (mLevelManager.isPreviousLevel() == false) {
			return;
		}
		Debug.inf(TAG, "Going to previous level");
		mCurrentLevelNumberOld = mLevelManager.getCurrentLevelNumber();
		mLevelManager.previousLevel();
		checkTopLevelPosition();
		initBoard();
		initLevel();
		initPlayer();
		initTopEggs();
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}

	/**
	 * Keeps the current board object and resets it rather than building a new one, so initPlayer
	 * reads the field count of the existing board.
	 */
	public void resetBoard() {
		initLevel();
		initPlayer();
		initTopEggs();
		mBoard.reset();
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}
	
	/**
	 * Asks the level manager for a new level and builds a fresh board for it; the level number
	 * position is not rechecked.
	 */
	public void newBoard() {
		mLevelManager.newLevel();
		initBoard();
		initLevel();
		initPlayer();
		initTopEggs();
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}
	
	/**
	 * Reverts the board, then takes one move back and resyncs the remaining blocks from the board.
	 */
	public void undoMove() {
		mBoard.undo();
		mPlayer.setRemainedBlocks(mBoard.getRemainedBlocks());
		mPlayer.updateMoves(-1);
		checkTopMenuUndo();
	}
	
	public Player getPlayer() {
		return mPlayer;
	}
	
	public int getState() {
		return mGameState;
	}
	
	
	/**
	 * Starts at zero moves with every board field counted as remaining.
	 */
	private void initPlayer() {
		mPlayer.setCurrentLevel(mLevelManager.getCurrentLevelNumber());
		mPlayer.setMoves(0);
		mPlayer.setRemainedBlocks(mBoard.getFieldsCount());
	}
	
	/**
	 * Sets the state to started, loads the move record, stores this level as the last one played
	 * and raises the unlocked maximum if this level exceeds it. It then notifies listeners with
	 * STATE_LEVEL_STARTED.
	 */
	private void initLevel() {
		Debug.inf(TAG, "initLevel");
		
		mGameState = STATE_LEVEL_STARTED;
		mPlayer.setCurrentLevel(mLevelManager.getCurrentLevelNumber());
		mMovesRecord = GameConfig.getInstance().getMovesRecord(mCurrentWorld, mLevelManager.getCurrentLevelNumber());
		GameConfig.getInstance().setLastLevel(mCurrentWorld, mLevelManager.getCurrentLevelNumber());
		int maxLevel = GameConfig.getInstance().getMaxLevel(mCurrentWorld);
		if(mLevelManager.getCurrentLevelNumber() > maxLevel) {
			GameConfig.getInstance().setMaxLevel(mCurrentWorld, mLevelManager.getCurrentLevelNumber());
		}
		
		// Notify listeners
		notifyListeners();
	}
	
	/**
	 * New sprites are made on every call. An egg count outside 0 to 3 matches no case, so no image
	 * is loaded into them.
	 */
	private void initTopEggs() {
		mTopEggGold1 = new Sprite(0.0f, 0.0f);
		mTopEggGold2 = new Sprite(0.0f, 0.0f);
		mTopEggGold3 = new Sprite(0.0f, 0.0f);
		
		int eggsCount = GameConfig.getInstance().getEggsCount(mCurrentWorld, mLevelManager.getCurrentLevelNumber());
		switch(eggsCount) {
		case 0:
			mTopEggGold1.load(R.drawable.golden_egg_empty);
			mTopEggGold2.load(R.drawable.golden_egg_empty);
			mTopEggGold3.load(R.drawable.golden_egg_empty);
			break;
		case 1:
			mTopEggGold1.load(R.drawable.golden_egg);
			mTopEggGold2.load(R.drawable.golden_egg_empty);
			mTopEggGold3.load(R.drawable.golden_egg_empty);
			break;
		case 2:
			mTopEggGold1.load(R.drawable.golden_egg);
			mTopEggGold2.load(R.drawable.golden_egg);
			mTopEggGold3.load(R.drawable.golden_egg_empty);
			break;
		case 3:
			mTopEggGold1.load(R.drawable.golden_egg);
			mTopEggGold2.load(R.drawable.golden_egg);
			mTopEggGold3.load(R.drawable.golden_egg);
			break;
		}
	}
	
	/**
	 * Same sequence as resetBoard: level state, player counters and eggs are reinitialised and the
	 * existing board is reset.
	 */
	public void restartLevel() {
		initLevel();
		initPlayer();
		initTopEggs();
		mBoard.reset();
		mBoard.startFieldsTransition();
		checkTopMenuUndo();
	}
	
	/**
	 * Nothing is decided while particles are active. isLevelFinished also sets the player's eggs
	 * as a side effect. It returns false while moves remain, so the failure branch is reached only
	 * when no move is possible and too many blocks are left. A move record is saved when it beats
	 * the old one or none exists.
	 */
	private void checkGameStatus() {
	
		if (mBoard.areParticlesActive() == false && true == isLevelFinished()) {
			if(mPlayer.getMoves()<mMovesRecord || mMovesRecord==-1) {
				GameConfig.getInstance().setMovesRecord(mCurrentWorld, mLevelManager.getCurrentLevelNumber(), mPlayer.getMoves());
			}
			levelFinished();
		} else if (mBoard.areParticlesActive() == false && mBoard.isMovePossible() == false) {
			Debug.inf(TAG, "Move is not possible!");
			levelFailed();
		}	
	}
	
	/**
	 * Maps remaining blocks to eggs: 0 gives 3, 1 gives 2, 2 gives 1, and any other count gives 0.
	 */
	private void checkStarsForWorld1() {
		int stars = 0;
		switch(mPlayer.getRemainedBlocks()) {
		case 0:
			stars = 3;
			break;
		case 1:
			stars = 2;
			break;
		case 2:
			stars = 1;
			break;
		default:
			stars = 0;
			break;
		}
		mPlayer.setEggs(stars);
	}
	
	private void checkStarsForWorld2() {
		checkStarsForWorld1();
	}
	
	private void checkStarsForWorld3() {
		checkStarsForWorld1();
	}
	
	/**
	 * In every known world the level can only finish once no move is possible. The remaining-block
	 * limit then depends on the number of block types.
	 */
	private boolean isLevelFinished() {
		
		if(mCurrentWorld == 1) {
			if (true == mBoard.isMovePossible()) {
				return false;
			}
			
			int typesCount = mLevelManager.getCurrentLevel().getTypesCount();
			// The limits grow with board size. For 10x10, the limits 2, 2.5, 3 and 3.5 give 3 eggs
			// for 0 to 1 left, 2 eggs for 2 left, and 0 eggs for 3 to 9 left through the under-10
			// clause. For 20x20, the limits 5, 7, 9 and 11 give 3 eggs for 0 to 4 left, 2 for 5 to
			// 6, 1 for 7 to 8 and 0 for 9 to 10.
			if(typesCount==5) {
				//Egg thresholds scale with the board area
				int cols = mLevelManager.getCurrentLevel().getCols();
				int rows = mLevelManager.getCurrentLevel().getRows();
				float area = cols*rows;
					double threeEggsLimit = area * 0.01 + 1.0;
					double twoEggsLimit = area * 0.015 + 1.0;
					double oneEggLimit = area * 0.02 + 1.0;
					double finishLimit = area * 0.025 + 1.0;
					int fieldsLeft = mPlayer.getRemainedBlocks();
					
					if(fieldsLeft<threeEggsLimit) {
						mPlayer.setEggs(3);
						return true;
					}
					if(fieldsLeft>=threeEggsLimit && fieldsLeft<twoEggsLimit) {
						mPlayer.setEggs(2);
						return true;
					}
					if(fieldsLeft>=twoEggsLimit && fieldsLeft<oneEggLimit) {
						mPlayer.setEggs(1);
						return true;
					}
					if((fieldsLeft>=oneEggLimit && fieldsLeft<finishLimit) || fieldsLeft<10) {
						mPlayer.setEggs(0);
						return true;
					}
					
			} else if(typesCount==4) {
				// With four types, up to 4 blocks may remain; 3 or 4 left still finish but earn 0
				// eggs.
				if(mPlayer.getRemainedBlocks()<=4) {
					checkStarsForWorld1();
					return true;
				}
			} else if(mPlayer.getRemainedBlocks()<=2) {
				checkStarsForWorld1();
				return true;
			}
			
				
			return false;
		} else if(mCurrentWorld == 2){
			if (true == mBoard.isMovePossible()) {
				return false;
			}
			int typesCount = mLevelManager.getCurrentLevel().getTypesCount();
			if(typesCount==6) {
				if(mPlayer.getRemainedBlocks()<=4) {
					checkStarsForWorld2();
					return true;
				}
			} else if(typesCount==5) {
				if(mPlayer.getRemainedBlocks()<=3) {
					checkStarsForWorld2();
					return true;
				}	
			} else if(typesCount==4) {
				if(mPlayer.getRemainedBlocks()<=2) {
					checkStarsForWorld2();
					return true;
				}
			} else {
				if(mPlayer.getRemainedBlocks()<=2) {
					checkStarsForWorld2();
					return true;
				}
			}	
				
			return false;
		} else if(mCurrentWorld == 3){
			if (true == mBoard.isMovePossible()) {
				return false;
			}
			int typesCount = mLevelManager.getCurrentLevel().getTypesCount();
			if(typesCount==6) {
				if(mPlayer.getRemainedBlocks()<=4) {
					checkStarsForWorld2();
					return true;
				}
			} else if(typesCount==5) {
				if(mPlayer.getRemainedBlocks()<=3) {
					checkStarsForWorld3();
					return true;
				}	
			} else if(typesCount==4) {
				if(mPlayer.getRemainedBlocks()<=2) {
					checkStarsForWorld3();
					return true;
				}
			} else {
				if(mPlayer.getRemainedBlocks()<=2) {
					checkStarsForWorld3();
					return true;
				}
			}	
				
			return false;
		} else {
			Debug.err(TAG, "Wrong world type!");
			return true;
		}
	}
	
	/**
	 * Only a higher egg count than the saved one is stored. The next level is unlocked, and made
	 * the last level, only if it exists in the world and exceeds the current maximum. For example,
	 * finishing level 7 with maximum 7 out of 30 sets both to 8, while replaying level 3 changes
	 * neither.
	 */
	private void levelFinished() {
		Resources.playSound(Resources.DEF_SOUND_LEVEL_FINISHED, 0);
		mGameState = STATE_LEVEL_FINISHED;
		int eggs = mPlayer.getEggs();
		//Update stars (save only more stars)
		if(eggs>GameConfig.getInstance().getEggsCount(mCurrentWorld, mLevelManager.getCurrentLevelNumber())) {
			GameConfig.getInstance().setEggsCount(mCurrentWorld, mLevelManager.getCurrentLevelNumber(), eggs);
		}
		int nextLevel = mLevelManager.getCurrentLevelNumber()+1;
		if(nextLevel<=GameConfig.getInstance().getMaxLevels(mCurrentWorld)) {
			if(nextLevel>GameConfig.getInstance().getMaxLevel(mCurrentWorld)) {
				GameConfig.getInstance().setMaxLevel(mCurrentWorld, nextLevel);
				GameConfig.getInstance().setLastLevel(mCurrentWorld, nextLevel);
			}
		}
		
		notifyListeners();
	}
	
	private void levelFailed() {
		Resources.playSound(Resources.DEF_SOUND_LEVEL_FAILED, 0);
		mGameState = STATE_LEVEL_FAILED;
		notifyListeners();
	}
	
	private void gameFinished() {
		Debug.inf(TAG, "Game finished!");
		Resources.playSound(Resources.DEF_SOUND_LEVEL_FINISHED, 0);
		mGameState = STATE_GAME_FINISHED;
		notifyListeners();
	}
	
	/**
	 * Levels above 4 lose another third of an ad height. For example, screen height 800, ad height
	 * 50 and bar height 60 give 690, then 690 - 16 = 674. The board starts at x 0, just below the
	 * top bar.
	 */
	private void initBoard() {
		int boardHeight = Renderer.getHeight() - Core.getAdHeight() - mTopBkg.getHeight();
		if(mLevelManager.getCurrentLevelNumber()>4) {
			boardHeight -= Core.getAdHeight()/3;
		} 
		mBoard = new BoardSprite(mCurrentWorld, mLevelManager.getCurrentLevel().getRows(), mLevelManager.getCurrentLevel().getCols(), Renderer.getWidth(),
				boardHeight , mLevelManager.getCurrentLevel().getFieldsTypesCount(), 0, mTopBkg.getHeight());
	}
	
	private void drawTopBkg() {
		mTopBkg.setAlpha(160);
		mTopBkg.render();
	}
	
	/**
	 * Fonts load on the first draw. Moves go at the left, the cleared-fields counter ends at the
	 * undo button's left edge, the level number is centred, and the eggs sit between the moves
	 * text and the level number.
	 */
	private void drawTopStatus() {
		
		if(mTypefaceLight == null) {
			mTypefaceLight = Renderer.loadOtfFont(GameConfig.DEF_FONT_LIGHT_NAME);
		}
		if(mTypefaceBold == null) {
			mTypefaceBold = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
		}
		
		//Moves
		String strMoves = mPlayer.getMoves() + "";
		// With a record the text reads moves/record, for example 12/9.
		if(mMovesRecord!=-1) {
			strMoves = strMoves + "/" + Integer.toString(mMovesRecord);
		}
		Renderer.setStrokeWidth(0);
		Renderer.setStyle(Paint.Style.FILL);
		Renderer.setTypeface(mTypefaceLight);
		Renderer.setTextSize(mStatusTitleSize);
		Rect textBounds = Renderer.getTextBounds(strMoves);
		Renderer.setColor(Color.WHITE);
		// drawText takes a baseline, so half the free height plus the text height centres the
		// text. For example, bar 60 and text 20 give a baseline of 40.
		Renderer.drawText(strMoves, mSpaceX, (mTopBkg.getHeight()-textBounds.height())/2+textBounds.height());
		// Keeps the moves text bounds for placing the eggs below.
		Rect textBoundsL = textBounds;
		
		//Fields 
		int fMax = mBoard.getFieldsCount();
		// Counts cleared fields; 64 fields with 10 remaining show 54/64.
		int fDone = fMax - mPlayer.getRemainedBlocks();
		String strFields = fDone+"/"+fMax;
		Renderer.setTextSize(mStatusTitleSize);
		Renderer.setColor(Color.WHITE);
		Renderer.setTypeface(mTypefaceLight);
		Rect textBoundsR = Renderer.getTextBounds(strFields);
		float left = mTopMenuUndoItem.getCoordsX() - textBoundsR.width();
		Renderer.drawText(strFields, left, (mTopBkg.getHeight()-textBoundsR.height())/2+textBoundsR.height());
		
		//Level
		String strLevel = Integer.toString(mLevelManager.getCurrentLevelNumber());
		Renderer.setColor(Color.WHITE);
		Renderer.setTypeface(mTypefaceBold);
		Renderer.setTextSize(mStatusLevelSize);
		Renderer.setStyle(Paint.Style.FILL);
		// The position is computed only when flagged, so the number stays in place while its digit
		// count is unchanged.
		if(mTopLevelResetPosition==true) {
			textBounds = Renderer.getTextBounds(strLevel);
			mTopLevelOffsetX = (mTopBkg.getWidth() - textBounds.width()) / 2;
			mTopLevelOffsetY = (mTopBkg.getHeight() - textBounds.height()) / 2 + textBounds.height();
			mTopLevelResetPosition = false;
		}
		Renderer.drawText(strLevel, mTopLevelOffsetX, mTopLevelOffsetY);
		
		//Eggs
		Renderer.setStyle(Paint.Style.FILL);
		
		//Golden Eggs, centered between the moves text and the level number
		// This starts at the middle of the gap between the moves text and the level number, then
		// shifts left by one and a half egg widths plus a space. For example, space 4, moves width
		// 40, level x 200 and egg width 20 give a middle of 122 and eggs at 88, 112 and 136.
		left = mSpaceX+textBoundsL.width()+(mTopLevelOffsetX-(mSpaceX+textBoundsL.width()))/2.0f-(mTopEggGold1.getWidth()*3/2+mSpaceX);
		int y = (mTopBkg.getHeight()-mTopEggGold1.getHeight())/2;
		mTopEggGold1.setCoordsXY(left, y);
		
		left += (mSpaceX+mTopEggGold1.getWidth());
		y = (mTopBkg.getHeight()-mTopEggGold2.getHeight())/2;
		mTopEggGold2.setCoordsXY(left, y);
		
		left += (mSpaceX+mTopEggGold2.getWidth());
		y = (mTopBkg.getHeight()-mTopEggGold3.getHeight())/2;
		mTopEggGold3.setCoordsXY(left, y);
		
		mTopEggGold1.render();
		mTopEggGold2.render();
		mTopEggGold3.render();
	}
	
	/**
	 * Flags re-centring when going from level 10 to below 10, or from below 10 to 10 or higher.
	 * For example, 9 to 10 and 10 to 9 are flagged but 12 to 11 is not.
	 */
	private void checkTopLevelPosition() {
		if((mCurrentLevelNumberOld==10 && mLevelManager.getCurrentLevelNumber()<10) || 
				(mCurrentLevelNumberOld<10 && mLevelManager.getCurrentLevelNumber()>=10)) {
			mTopLevelResetPosition = true;
		}
	}
	
}

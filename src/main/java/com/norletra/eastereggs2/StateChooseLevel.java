/*
 * Level-selection screen for one world. onInit builds the header sprites and title, fills a
 * ScrollPanel with one button per level, scrolls to the last played level, and adds a header
 * button that plays that level. Touches go to the header menu first and the rest to the panel; the
 * back key returns to world selection. Level indexes here are 0-based, while GameConfig's last
 * level is 1-based, hence the "- 1" wherever it is used.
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
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;

public class StateChooseLevel extends GameState {

    private static final String TAG = StateChooseLevel.class.getSimpleName();

    private Sprite mBkg;
    private Sprite mTopBkg;
    private Sprite mTopBkgShadow;
    private Menu mTopMenu;
    private MenuItem mTopMenuItem;
    private Text mTopText;
    private Typeface mTypeface;

    private ScrollPanel mScrollPanel;

    private int mWorld;
    
    /**
     * Ends up as the selected level's normal image, or the first level's when none is selected.
     */
    private LevelInfo mCurrentLevelInfo;

    public StateChooseLevel(int world) {
    	mWorld = world;
    }

    @Override
    public int onInit() {
        super.onInit();

        Core.showAd();
        
        GameManager.getInstance().disableOptionsMenu();

        mTopBkg = new Sprite(R.drawable.top_bkg, 0, 0);
        mTopBkg.scale(Renderer.getWidth(), mTopBkg.getHeight());

        mTopBkgShadow = new Sprite(R.drawable.top_bkg_shadow_choose_level, 0, 0);
        mTopBkgShadow.scale(Renderer.getWidth(), mTopBkgShadow.getHeight());
        mTopBkgShadow.setCoordsY(mTopBkg.getHeight());

        mBkg = new Sprite(R.drawable.bkg_choose_level, 0, 0);
        mBkg.scale(Renderer.getWidth(), Renderer.getHeight());

        // Rows of level buttons start just below the header and its shadow.
        int defaultOffsetY = mTopBkg.getHeight() + mTopBkgShadow.getHeight();

        // Scrolling stops with the first row 10 scaled units below the header and the last row
        // ending 1.5 ad heights above the screen bottom.
        mScrollPanel = new ScrollPanel(Renderer.getWidth(), Renderer.getHeight(),
        		defaultOffsetY,
        		defaultOffsetY + (int)(10 * Core.getScale()),
        		Renderer.getHeight() - (int)(Core.getAdHeight() * 1.5));

        int margin = (int)(4 * Core.getScale());

        mTopText = new Text(Core.getString(R.string.IDS_TITLE_CHOOSE_LEVEL), margin, 0, (int)(20 * Core.getScale()), Color.WHITE);
        mTypeface = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
        mTopText.setTypeface(mTypeface);
        mTopText.setStrokeEnable(false);

        int topY = mTopText.getHeight();
        // Places the title at its own height plus half the header's spare height, e.g. header 60
        // and text 20 give y 40.
        topY += ((mTopBkg.getHeight() - topY) / 2);
        mTopText.setCoordsXY(margin, topY);
        
        // Levels must be in the panel before scrollToItem, which otherwise rejects the index and
        // returns.
        initLevels();

    	mScrollPanel.scrollToItem(GameConfig.getInstance().getLastLevel(mWorld) - 1);

        // mTopMenu is used by onRender and onTouchEvent, so it has to exist by the end of onInit.
        prepareTopMenu();

        return 0;
    }

    @Override
    public int onTerm() {
        super.onTerm();

        Debug.inf(TAG, "onTerm()");

        return 0;
    }

    @Override
    public int onPause() {
        super.onPause();

        Debug.inf(TAG, "onPause()");

        return 0;
    }

    @Override
    public int onResume() {
        super.onResume();

        return 0;
    }

    @Override
    public int onUpdate() {
    	mScrollPanel.update();
        return 0;
    }

    @Override
    public int onRender() {
        mBkg.render();

        // The header is drawn after the panel, so scrolled buttons pass under it instead of over
        // it.
        mScrollPanel.render();

        mTopBkg.render();
        mTopBkgShadow.render();

        mTopText.render();
        mTopMenu.render();

        return 0;
    }

    @Override
    public boolean onTouchEvent(InputEvent e) {
        // The header button gets first claim on each touch; anything else goes to the panel, and
        // the event is then reported as not consumed.
        if(mTopMenu.onTouchEvent(e)) {
            return true;
        }

        mScrollPanel.touchEvent(e);

        return false;
    }

    @Override
    public boolean onKeyDown(InputEvent e) {

        // Back goes to world selection on press; the matching release is swallowed in onKeyUp.
        if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onMenuChooseWorld();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(InputEvent e) {
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // ignore back key releases

            Debug.inf(getClass().getName(), "Blocking the BACK key!");

            return true;
        }

        Debug.inf(getClass().getName(), "onKeyUp");

        return false;
    }

    private void prepareTopMenu() {
        mTopMenu = new Menu();

        MenuHandlerFx handler = new MenuHandlerFx() {
            @Override
            public void onUp() {
                super.onUp();

                onMenuTopPlayLevel();
            }

            @Override
            public void onDown() {
            }

            @Override
            public void onMove() {
            }

        };

        Sprite normalState = new Sprite(R.drawable.btn_play_level_normal, 0, 0);
        Sprite hoverState = new Sprite(R.drawable.btn_play_level_hover, 0, 0);

        mTopMenuItem = new MenuItem(normalState, hoverState, hoverState, handler);
        mTopMenu.addItem(mTopMenuItem);
        mTopMenu.setPositionType(Menu.POSITION_MANUAL);

        float offset = normalState.getWidth();
        float margin = 8 * Renderer.getBitmapScaleFactor();

        // Right-aligns the button in the header with a margin scaled by the bitmap factor and
        // centres it vertically.
        float x = mTopBkg.getWidth() - offset - margin;
        float y = (mTopBkg.getHeight() - normalState.getHeight()) / 2;

        mTopMenuItem.setCoordsXY(x, y);

    }

    private void onMenuTopPlayLevel() {
        // Plays the same level that initLevels marks as selected.
        playLevel(GameConfig.getInstance().getLastLevel(mWorld) - 1);
    }

    /**
     * Level i (0-based) is selected and enabled when it is the last played level, enabled when
     * below the max reached level, and locked otherwise. Example: max level 3 and last level 2
     * enable indexes 0 to 2, select index 1 and lock the rest. Egg counts are looked up by the
     * 1-based number i + 1.
     */
    private void initLevels() {
        int maxLevel = GameConfig.getInstance().getMaxLevel(mWorld);
        int lastLevel = GameConfig.getInstance().getLastLevel(mWorld);
        int maxLevels = GameConfig.getInstance().getMaxLevels(mWorld);

        for(int i = 0; i < maxLevels; ++i) {
            int eggs = GameConfig.getInstance().getEggsCount(mWorld, i + 1);

            boolean enabled = false;
            boolean selected = false;
            if((i == lastLevel - 1)) {
                enabled = true;
                selected = true;
            } else if (i < maxLevel) {
                enabled = true;
            }

            LevelInfo normal  = new LevelInfo(i, enabled, eggs, selected, false);
            normal.init();
            if(mCurrentLevelInfo == null) {
            	mCurrentLevelInfo = normal;
            }
            if(selected) {
            	mCurrentLevelInfo = normal;
            }

            // Hover and pressed images are built from the same settings with the last flag set, as
            // separate instances.
            LevelInfo hover  = new LevelInfo(i, enabled, eggs, selected, true);
            hover.init();
            LevelInfo down = new LevelInfo(i, enabled, eggs, selected, true);
            down.init();

            // Locked levels still get a button, but their handler ignores the release.
            LevelMenuHandler handler = new LevelMenuHandler(i, enabled);

            MenuItem item  = new MenuItem(normal, down, hover, handler);
            // The hit area matches the normal image's size.
            item.setCollisionBounds(0, 0, normal.getWidth(), normal.getHeight());
            mScrollPanel.addMenuItem(item);
        }
    }

    private void onMenuChooseWorld() {
        Core.changeState(new StateChooseWorld());
    }

    /**
     * Plays the menu sound, then starts the level given as a 0-based index.
     */
    private void playLevel(int level) {
        Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);

    	Core.changeState(new StatePlay(level));
    }

    /**
     * Touch handler for one level button: a release starts the level only if it was unlocked when
     * the screen was built; press and move do nothing.
     */
    private class LevelMenuHandler implements MenuHandler {

        private int mLevelId;
        private boolean mUnlocked;

        public LevelMenuHandler(int levelId, boolean unlocked) {
            mLevelId = levelId;
            mUnlocked = unlocked;
        }

        @Override
        public void onUp() {
            if(mUnlocked) {
                playLevel(mLevelId);
            } else {
                //don't switch!
            }
        }

        @Override
        public void onDown() {
            //don't switch!
        }

        @Override
        public void onMove() {
            //don't switch!
        }

    }
}

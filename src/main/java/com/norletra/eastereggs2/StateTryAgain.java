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
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierListener;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.Rectangle;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector3d;

import java.util.Random;

/**
 * Overlay state shown when no moves are left. It offers Main menu, Try again and New board. Each
 * choice first runs the out-animation, and the action itself only happens when that animation
 * finishes.
 */
public class StateTryAgain extends GameState {

    private static final String TAG = "StateTryAgain";

    /**
     * Gap between menu buttons before scaling. prepareMenu multiplies it by Core.getScale().
     */
    private static final int MENU_BTN_SPACE = 20;

    private Typeface mTypefaceLight;
    private Typeface mTypefaceBold;

    // Menu window background
    private Rectangle mRect;

    // Help text size in pixels
    private int mHelpTextSize;

    // Space between text labels in pixels
    private int mHelpTextSpace;

    // Menu
    private Menu mMenu;
    private MenuItem mMenuMainMenu;
    private MenuItem mMenuTryAgain;
    private MenuItem mMenuNewBoard;

    // Text labels
    private Text mText1;
    private Text mText2;
    private String[] mTexts;

    public int onInit() {
        super.onInit();

        // Sizes scale with the screen. For example, scale 1.5 gives 45 and 7, since the cast
        // truncates 7.5.
        mHelpTextSize = (int) (Core.getScale() * 30.0F);
        mHelpTextSpace = (int) (Core.getScale() * 5.0F);

        // Init the menu window background
        mRect = new Rectangle(0, 0, Renderer.getWidth(), Renderer.getHeight());
        mRect.setColor(Color.BLACK);
        // The menu alpha, out of the 0..255 range, leaves the black overlay partly transparent.
        mRect.setAlpha(GameConfig.DEF_MENU_ALPHA);

        // Fonts are loaded only while null, so a repeated onInit on the same instance reuses them.
        if (mTypefaceLight == null) {
            mTypefaceLight = Renderer.loadOtfFont(GameConfig.DEF_FONT_LIGHT_NAME);
        }
        if (mTypefaceBold == null) {
            mTypefaceBold = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
        }

        // Add a string to be displayed in the state
        mTexts = new String[1];
        // With a single entry, the random pick in prepareText always returns this string.
        mTexts[0] = Core.getString(R.string.IDS_TITLE_NO_MORE_MOVES);

        // Request ad
        Core.showAd();

        // Prepare menu
        prepareMenu();

        // Prepare text labels
        prepareText();

        // Disable options menu before starting animations
        GameManager.getInstance().disableOptionsMenu();

        // Init menu entry animations
        initMenuInAnimation();

        return 0;
    }

    public int onTerm() {
        super.onTerm();

        Debug.inf(getClass().getName(), "onTerm()");

        // Enable options menu again when leaving the state
        GameManager.getInstance().enableOptionsMenu();

        return 0;
    }

    public int onPause() {
        super.onPause();
        Debug.inf(getClass().getName(), "onPause()");
        return 0;
    }

    public int onResume() {
        super.onResume();
        return 0;
    }

    public int onUpdate() {
        // Texts are updated so their fade modifiers advance. mRect has no modifiers.
        mMenu.update();
        mText1.update();
        mText2.update();
        return 0;
    }

    public int onRender() {
        // Draw the menu window background
        mRect.render();

        // Draw external text labels
        drawHelp();

        // Draw menu
        mMenu.render();

        return 0;
    }

    public boolean onTouchEvent(InputEvent event) {
        // Input is swallowed while slides run, so a second choice cannot start another
        // out-animation mid-transition.
        if (mMenu.areModifiersActive()) {
            return true;
        }
        return mMenu.onTouchEvent(event);
    }

    public boolean onKeyDown(InputEvent event) {
        if (mMenu.areModifiersActive()) {
            return true;
        }

        // Act on click on hardware buttons
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back acts like Try again, and it fires on key down.
            onMenuTryAgain();
            return true;
        } else {
            return false;
        }
    }

    public boolean onKeyUp(InputEvent event) {
        // Block the "Back" key as this state must be left via user action
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Debug.inf(getClass().getName(), "Blocking the BACK key!");
            // Back is handled on key down. Consuming the key up as well keeps it from being passed
            // on.
            return true;
        }

        Debug.inf(getClass().getName(), "onKeyUp");
        return false;
    }


    /**
     * Menu button action definition.
     */
    private enum MenuAction {
        ACTION_TRY_AGAIN,
        ACTION_NEW_BOARD,
        ACTION_MAIN_MENU
    }

    /**
     * Prepare menu object with buttons placed in it.
     */
    private void prepareMenu() {

        // Init the menu
        mMenu = new Menu();

        // Create a main menu option

        // Define actions for button events
        MenuHandlerFx fx = new MenuHandlerFx() {
            @Override
            public void onMove() {
            }

            @Override
            public void onUp() {
                // Call superclass method to play the "up" sound
                super.onUp();

                onMenuMainMenu();
            }

            @Override
            public void onDown() {
            }
        };

        // Create menu button
        Sprite btn = new Sprite(R.drawable.menu_main_menu, 0, 0);
        Sprite btnFocused = new Sprite(R.drawable.menu_main_menu_hover, 0, 0);

        // Create a menu item and assign the button objects to it (hover sprite serves focused and clicked)
        mMenuMainMenu = new MenuItem(btn, btnFocused, btnFocused, fx);

        // Add the item to the menu
        mMenu.addItem(mMenuMainMenu);

        // Create a try again option

        // Define actions for button events
        fx = new MenuHandlerFx() {
            @Override
            public void onMove() {
            }

            @Override
            public void onUp() {
                // Call superclass method to play the "up" sound
                super.onUp();

                onMenuTryAgain();
            }

            @Override
            public void onDown() {
            }
        };

        // Create menu button
        btn = new Sprite(R.drawable.menu_try_again, 0, 0);
        btnFocused = new Sprite(R.drawable.menu_try_again_hover, 0, 0);

        // Create a menu item and assign the button objects to it
        mMenuTryAgain = new MenuItem(btn, btnFocused, btnFocused, fx);

        // Add the item to the menu
        mMenu.addItem(mMenuTryAgain);

        // Create a new board option

        // Define actions for button events
        fx = new MenuHandlerFx() {
            @Override
            public void onMove() {
            }

            @Override
            public void onUp() {
                // Call superclass method to play the "up" sound
                super.onUp();

                onMenuNewBoard();
            }

            @Override
            public void onDown() {
            }
        };

        // Create menu button
        btn = new Sprite(R.drawable.menu_new_board, 0, 0);
        btnFocused = new Sprite(R.drawable.menu_new_board_hover, 0, 0);

        // Create a menu item and assign the button objects to it
        mMenuNewBoard = new MenuItem(btn, btnFocused, btnFocused, fx);

        // Add the item to the menu
        mMenu.addItem(mMenuNewBoard);

        // Prepare menu display specs
        mMenu.setPositionType(Menu.POSITION_CENTER);
        mMenu.setShapeType(1);
        // Offsets scale like the text. For example, scale 2 gives 40 px between buttons and a 70
        // px vertical offset.
        mMenu.setHorizontalItemsOffset((int) (MENU_BTN_SPACE * Core.getScale()));
        mMenu.setOffset(0, Core.getScale() * 35.0F);
    }

    /**
     * Init menu in animation.
     */
    private void initMenuInAnimation() {
        // Slide menu buttons from proper screen sides towards the center of a screen
        SceneNode node = mMenuMainMenu;
        // end must be read before the node is moved, because it captures the laid-out position. A
        // start x of -width places the button just past the left edge.
        Vector3d start = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
        Vector3d end = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        node.setCoordsX(-node.getWidth());
        ModifierPosition moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);

        node = mMenuTryAgain;
        // Slides up from the bottom edge, keeping its x.
        start = new Vector3d(node.getCoordsX(), Renderer.getHeight(), 0);
        end = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        node.setCoordsY(Renderer.getHeight());
        moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);

        node = mMenuNewBoard;
        // Slides in from the right edge.
        start = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
        end = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        node.setCoordsX(Renderer.getWidth());
        moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);

        // Fade the text in
        mText1.setAlpha(0);
        ModifierAlpha fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
               0,
               255,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        mText1.addModifier(fadeAnim);

        mText2.setAlpha(0);
        fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
               0,
               255,
               200L,
               GameConfig.DEF_ANIM_DURATION);
        mText2.addModifier(fadeAnim);
    }

    /**
     * Init menu out animation.
     * @param action Menu button action.
     */
    private void initMenuOutAnimation(MenuAction action) {
        // Slide menu buttons from center of a screen towards appropriate side
        SceneNode node = mMenuMainMenu;
        // Each slide ends just off screen: left at -width, down at the screen height, right at the
        // screen width.
        Vector3d start = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        Vector3d end = new Vector3d(-node.getWidth(), node.getCoordsY(), 0);
        ModifierPosition moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);
        node = mMenuTryAgain;
        start = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        end = new Vector3d(node.getCoordsX(), Renderer.getHeight(), 0);
        moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);

        node = mMenuNewBoard;
        start = new Vector3d(node.getCoordsX(), node.getCoordsY(), 0);
        end = new Vector3d(Renderer.getWidth(), node.getCoordsY(), 0);
        moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT,
               start,
               end,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        node.addModifier(moveAnim);

        // Attach listener to the last modifier
        switch (action) {
            case ACTION_TRY_AGAIN:
                moveAnim.addListener(new onMenuTryAgainListener());
                break;

            case ACTION_NEW_BOARD:
                moveAnim.addListener(new onMenuNewBoardListener());
                break;

            case ACTION_MAIN_MENU:
                moveAnim.addListener(new onMenuMainMenuListener());
                break;
        }

        // Fade the text out
        mText1.setAlpha(255);
        ModifierAlpha fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
               255,
               0,
               100L,
               GameConfig.DEF_ANIM_DURATION);
        mText1.addModifier(fadeAnim);

        mText2.setAlpha(255);
        fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT,
               255,
               0,
               200L,
               GameConfig.DEF_ANIM_DURATION);
        mText2.addModifier(fadeAnim);
    }

    /**
     * Listener class for main menu transitions.
     */
    private class onMenuMainMenuListener implements ModifierListener {

        @Override
        public void onFinish() {
            // Replaces this state. A non-zero result means failure and is only logged.
            if (Core.changeState(new StateMainMenu(true)) != 0) {
                Debug.err(getClass().getName(), "Problem with changing the state!");
            }
        }
    }

    /**
     * Listener class for restart menu transitions.
     */
    private class onMenuTryAgainListener implements ModifierListener {

        @Override
        public void onFinish() {
            Debug.inf(TAG, "Going to reset level");

            // Reset the game
            GameManager.getInstance().restartLevel();

            // Restore previous state
            if (Core.popState() != 0) {
                Debug.err(getClass().getName(), "Problem with poping the state!");
            }
        }
    }

    /**
     * Listener class for new board menu transitions.
     */
    private class onMenuNewBoardListener implements ModifierListener {

        @Override
        public void onFinish() {
            Debug.inf(TAG, "Going to reset level");

            // Start a new board
            GameManager.getInstance().newBoard();

            // Restore previous state
            if (Core.popState() != 0) {
                Debug.err(getClass().getName(), "Problem with poping the state!");
            }
        }
    }


    /**
     * Menu button action handler for menu transition.
     * Starts exit out transition.
     */
    private void onMenuMainMenu() {
        // Actions never run directly. They run from the out-animation listener once the slides
        // end.
        initMenuOutAnimation(MenuAction.ACTION_MAIN_MENU);
    }

    /**
     * Menu button action handler for menu transition.
     * Starts exit out transition.
     */
    private void onMenuTryAgain() {
        initMenuOutAnimation(MenuAction.ACTION_TRY_AGAIN);
    }

    /**
     * Menu button action handler for menu transition.
     * Starts exit out transition.
     */
    private void onMenuNewBoard() {
        initMenuOutAnimation(MenuAction.ACTION_NEW_BOARD);
    }

    /**
     * Prepare text info lines.
     */
    private void prepareText () {
        // Calculate the height of an entire text info block
        int infoHeight = 2 * mHelpTextSize + 2 * mHelpTextSpace;

        // Calculate the starting Y position
        int startY = ((Renderer.getHeight() - mMenu.getMenuHeight()) / 2 + (int)mMenu.getOffsetY()) - infoHeight;

        // Prepare the main text info line
        Random random = new Random();

        String text = mTexts[random.nextInt(mTexts.length)];
        // Created at x 0 because the width is known only after creation, then centred. Its font is
        // 10 scaled pixels larger than mText2's.
        mText1 = new Text(text, 0, startY,
                mHelpTextSize + (int) (Core.getScale() * 10.0F),
                Color.WHITE);
        mText1.setTypeface(mTypefaceBold);

        // Reposition the texts after creating them
        int x = (Renderer.getWidth() - mText1.getWidth()) / 2;
        int y = startY;

        mText1.setCoordsXY(x, y);

        // Prepare next string
        y = startY + mHelpTextSize/2;

        // Prepare text info line
        text = Core.getString(R.string.IDS_TITLE_LEVEL_FAILED);
        // Created at mText1's x, then re-centred by its own width.
        mText2 = new Text(text, x, y, mHelpTextSize, Color.WHITE);
        mText2.setTypeface(mTypefaceLight);

        // Reposition the texts after creating them
        x = (Renderer.getWidth() - mText2.getWidth()) / 2;
        y = y + mHelpTextSize;

        mText2.setCoordsXY(x, y);
    }

    /**
     * Render information text.
     */
    private void drawHelp() {
        mText1.render();
        mText2.render();
    }

}

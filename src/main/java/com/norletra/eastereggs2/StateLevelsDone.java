/*
 * An overlay state shown when all levels are done: a translucent black rectangle, a two-line
 * message and a single main-menu button. onInit must call prepareMenu before prepareText and
 * initInAnimation, because the text is placed relative to the button and the animation uses both.
 * While the entrance modifiers run, key and touch input is swallowed; afterwards BACK or the
 * button returns to StateMainMenu. The options menu is disabled on init and re-enabled in onTerm.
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
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.Rectangle;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector3d;

public class StateLevelsDone extends GameState
{
    /**
     * Gap between menu items in unscaled units; for example, scale 2 gives 40 pixels.
     */
    private static final int MENU_BTN_SPACE = 20;

	private Rectangle mRect;
    private Menu mMenu;
    private Typeface mTypefaceLight;
    private Typeface mTypefaceBold;
    private Text mText1;
    private Text mText2;
    /**
     * Body text size; the title line is 10 scaled units larger.
     */
    private int mHelpTextSize;
    
    private MenuItem mMenuMainMenu;
    
	@Override
	public int onInit() 
	{
		super.onInit();
		
		mHelpTextSize = (int)(30 * Core.getScale());
		mRect = new Rectangle(0, 0, Renderer.getWidth(), Renderer.getHeight());
		mRect.setColor(Color.BLACK);
		mRect.setAlpha(GameConfig.DEF_MENU_ALPHA);

		// Fonts are loaded only when not already held, so a repeated onInit reuses them.
		if( mTypefaceLight == null )
		{
			mTypefaceLight = Renderer.loadOtfFont(GameConfig.DEF_FONT_LIGHT_NAME);
		}

		if( mTypefaceBold == null )
		{
			mTypefaceBold = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
		}

        Core.showAd();
	    
		prepareMenu();
		prepareText();

		// Paired with enableOptionsMenu in onTerm.
		GameManager.getInstance().disableOptionsMenu();
        initInAnimation();
	    
		return(0);
	}
	
	@Override
	public int onTerm() 
	{
		super.onTerm();
		Debug.inf(getClass().getName(), "onTerm()");
		
		GameManager.getInstance().enableOptionsMenu();
		
        return(0);
	}

	@Override
	public int onPause() 
	{
		super.onPause();
		Debug.inf(getClass().getName(), "onPause()");
		
        return(0);
	}

	@Override
	public int onResume() 
	{
		super.onResume();
		
        return(0);
	}

	@Override
	public int onUpdate() 
	{
		mMenu.update();
		mText1.update();
		mText2.update();
		
        return(0);
	}

	@Override
	public int onRender() 
	{	
		// The dimming rectangle is drawn first so the text and menu appear above it.
		mRect.render();
		
		drawHelp();
		mMenu.render();
		
		return(0);
	}
	
    @Override
    public boolean onKeyDown(InputEvent event)
    {
        // While the entrance animation runs, keys are consumed without action.
        if(mMenu.areModifiersActive())
        {
            return true;
        }

        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            onMenuMainMenu();
            return true;
        }

        return false;
    }

	@Override
	public boolean onKeyUp(InputEvent event) 
	{
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
        	Debug.inf(getClass().getName(), "Blocking the BACK key!");
        	return true;
        }
        
        Debug.inf(getClass().getName(), "onKeyUp");
		return false;
	}

    @Override
    public boolean onTouchEvent( InputEvent event )
    {
        // Touches are swallowed too until the modifiers finish.
        if(mMenu.areModifiersActive())
        {
            return true;
        }

        return(mMenu.onTouchEvent(event));
    }
            
    private void prepareMenu()
    {
        mMenu = new Menu();

        MenuHandler mainMenuHandler = new MenuHandlerFx()
        {
            @Override
            public void onUp() 
            {
                super.onUp();
                onMenuMainMenu();
            }

            @Override
            public void onDown() {}

            @Override
            public void onMove() {}
        };
        
        Sprite mainMenuNormal = new Sprite(R.drawable.menu_main_menu, 0, 0);
        Sprite mainMenuHover = new Sprite(R.drawable.menu_main_menu_hover, 0, 0);
        mMenuMainMenu = new MenuItem(mainMenuNormal, mainMenuHover, mainMenuHover, mainMenuHandler);
        
        mMenu.addItem( mMenuMainMenu );
        mMenu.setPositionType(Menu.POSITION_CENTER);
        mMenu.setShapeType(1);
        mMenu.setHorizontalItemsOffset((int) (Core.getScale() * MENU_BTN_SPACE));

        float menuY = Core.getScale() * 35;
        
        // Shifts the centered menu 35 scaled units downward.
        mMenu.setOffset(0, menuY);
    }
    
    private void initInAnimation()
    {
        Vector3d startPos;
        Vector3d endPos;
        ModifierPosition moveAnim;
        ModifierAlpha fadeAnim;

        startPos = new Vector3d(mMenuMainMenu.getCoordsX(), Renderer.getHeight(), 0);
        endPos = new Vector3d(mMenuMainMenu.getCoordsX(), mMenuMainMenu.getCoordsY(), 0);
        // The button is moved off-screen at once so it does not appear at its final spot before
        // the slide starts from the bottom edge.
        mMenuMainMenu.setCoordsY(Renderer.getHeight());
        moveAnim = new ModifierPosition(ModifierInterpolator.AnimationType.QUADRATICOUT, startPos, endPos, 100, GameConfig.DEF_ANIM_DURATION);
        mMenuMainMenu.addModifier(moveAnim);

        // Both texts start fully transparent and fade up to 255, matching the button's slide.
        mText1.setAlpha(0);
        fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT, 0,  255, 100, GameConfig.DEF_ANIM_DURATION);
        mText1.addModifier(fadeAnim);

        mText2.setAlpha(0);
        fadeAnim = new ModifierAlpha(ModifierInterpolator.AnimationType.QUADRATICOUT, 0,  255, 100, GameConfig.DEF_ANIM_DURATION);
        mText2.addModifier(fadeAnim);
    }
    
    private void onMenuMainMenu()
    {
    	if(Core.changeState(new StateMainMenu(true)) != 0)
    	{
    		Debug.err(getClass().getName(), "Problem with changing the state!");
    	}
    }
    
    private void prepareText()
    {
        // For example, button Y 400, height 80 and scale 1 give 400 - 80 - 25 = 295.
        int yOffset = (int)mMenuMainMenu.getCoordsY() - mMenuMainMenu.getHeight() - ((int)(25 * Core.getScale()));
        
        // Created at x 0 first because its width is needed to center it.
        mText1 = new Text(Core.getString(R.string.IDS_TITLE_GREAT_WORK), 0, yOffset,
                mHelpTextSize + (int) (10 * Core.getScale()), Color.WHITE);
        mText1.setTypeface(mTypefaceBold);
        int text1X = (Renderer.getWidth() - mText1.getWidth()) / 2;
        mText1.setCoordsXY(text1X, yOffset);
        
        // The body line ends up at yOffset + mHelpTextSize; for example, with size 30 and title Y
        // 295 it lands at 295 + 15 + 30 = 340.
        yOffset = yOffset + mHelpTextSize / 2;
        
        mText2 = new Text(Core.getString(R.string.IDS_TITLE_ALL_LEVELS_DONE), text1X, yOffset, mHelpTextSize, Color.WHITE);
        mText2.setTypeface(mTypefaceLight);
        // The initial x passed to the constructor is replaced by a centered x based on this text's
        // own width.
        mText2.setCoordsXY((Renderer.getWidth() - mText2.getWidth()) / 2, yOffset + mHelpTextSize);
    }
    /**
     * Called from onRender between the rectangle and the menu.
     */
    private void drawHelp()
    {
    	mText1.render();
    	mText2.render();
    }
}

/*
 * A game state that shows a world-selection screen: a full-screen background, a scrolling panel
 * holding three world buttons, and a top bar with a title drawn over them. onInit builds the
 * sprites and title, then prepareMenu creates the panel, whose vertical limits are taken from the
 * title's position. Each button's release handler stores the chosen world in GameConfig and
 * switches to StateChooseLevel, or shows a locked dialog for worlds 2 and 3. Updates, rendering
 * and touches are forwarded to the panel; BACK returns to the main menu.
 */
package com.norletra.eastereggs2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.GameState;
import com.norletra.core.InputEvent;
import com.norletra.core.MenuHandler;
import com.norletra.core.MenuItem;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector2d;

public class StateChooseWorld extends GameState
{ 
	/**
	 * Tag used only by the error logs in the world handlers.
	 */
	private static final String TAG = "StateChooseWorld";
	
	/**
	 * Created in prepareMenu; onUpdate, onRender and onTouchEvent dereference it, so onInit must
	 * have run first.
	 */
	private ScrollPanel mScrollPanel;
	
	private Sprite mBkg;
	private Sprite mTopBkg;
	private Sprite mTopBkgShadow;
	
	private Text mTopText;

	private Typeface mTypeface;
	
/**
 * One row per world, indexed by worldNumber - 1; columns 0 and 1 are the unlocked normal/hover
 * skins, columns 2 and 3 the locked pair. World 1's locked pair repeats its unlocked images.
 */
private static int mWorldSkins[][] = {
		{
			R.drawable.world_1_normal,
			R.drawable.world_1_hover,
			R.drawable.world_1_normal,
			R.drawable.world_1_hover},
		{
			R.drawable.world_2_normal,
			R.drawable.world_2_hover,
			R.drawable.world_2_locked_normal,
			R.drawable.world_2_locked_hover},
		{
			R.drawable.world_3_normal,
			R.drawable.world_3_hover,
			R.drawable.world_3_locked_normal,
			R.drawable.world_3_locked_hover}
};
	
	@Override
	public int onInit() 
	{
		super.onInit();
		
		mTopBkg = new Sprite(R.drawable.top_bkg, 0, 0);
		// Stretch to the full screen width while keeping the sprite's own height.
		mTopBkg.scale(Renderer.getWidth(), mTopBkg.getHeight());
		
		mTopBkgShadow = new Sprite(R.drawable.top_bkg_shadow_choose_level, 0 ,0);
		mTopBkgShadow.scale(Renderer.getWidth(), mTopBkgShadow.getHeight());
		// The shadow sits directly below the top bar.
		mTopBkgShadow.setCoordsY(mTopBkg.getHeight());
		
		mBkg = new Sprite(R.drawable.bkg_choose_level, 0, 0);
		mBkg.scale(Renderer.getWidth(), Renderer.getHeight());
		
		int textPosX = (int)(4 * Core.getScale());
		mTopText = new Text(Core.getString(R.string.IDS_TITLE_CHOOSE_WORLD), textPosX, 0, (int) (20 * Core.getScale()), Color.WHITE);

		mTypeface = Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME);
		mTopText.setTypeface(mTypeface);
		mTopText.setStrokeEnable(false);
		
		// Vertically center the title inside the top bar
		int minOffset = mTopText.getHeight();
		int maxOffset = mTopBkg.getHeight();
		// For example, text height 20 and bar height 60 give 20 + (60 - 20) / 2 = 40 as the
		// title's Y.
		int offset = minOffset + (maxOffset - minOffset) / 2;
		mTopText.setCoordsXY(textPosX, offset);
		
		// Must come after the title is placed, because prepareMenu reads the title's Y coordinate.
		prepareMenu();
		
		return(0);
	}

	@Override
	public int onUpdate() 
	{
		mScrollPanel.update();
		mTopText.update();
		
		return(0);
	}

	@Override
	public int onRender() 
	{
		mBkg.render();
		// The panel is drawn after the background but before the top bar, shadow and title, so
		// items scrolled upward pass beneath the bar.
		mScrollPanel.render();
		mTopBkg.render();
		mTopBkgShadow.render();
		mTopText.render();
		
		return(0);
	}

	@Override
	public boolean onTouchEvent(InputEvent event) 
	{
		// After the panel has seen the event, it is always reported as unhandled.
		mScrollPanel.touchEvent(event);
		
		return(false);
	}
	
	@Override
	public boolean onKeyDown(InputEvent event) 
	{
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
    		// The state switches on key down; the matching key up is consumed in onKeyUp.
    		Core.changeState(new StateMainMenu(false));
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
	
	private void prepareMenu()
	{
		int worldY = (int) mTopText.getCoordsY();
		// The panel gets the screen size, a top taken from the title's Y, a second limit 40 scaled
		// units below that, and a bottom that leaves 1.5 times the ad height free.
		mScrollPanel = new ScrollPanel(Renderer.getWidth(), Renderer.getHeight(), worldY, worldY + (int) getScaled(40),
				Renderer.getHeight() - (int) (Core.getAdHeight() * 1.5));
		mScrollPanel.enableManualLayout();
		
		MenuHandlerFx menuWorld1 = new MenuHandlerFx()
		{
			@Override
			public void onUp() 
			{
				// The base class's release handling runs before the world action.
				super.onUp();
				onMenuPlayWorld1();
			}

			@Override
			public void onDown() {}

			@Override
			public void onMove() {}
	    };
		
	    // World 1 is always passed as unlocked. X alternates between 20%, 40% and 20% of the
	    // screen width while Y steps by 300 scaled units, giving a zigzag.
	    MenuItem menuItemWorld1 = getWorldInfo(1, Renderer.getWidth() * 0.2f, getScaled(340), getScaled(110), true, 
	    		GameConfig.getInstance().getWorldStatusString(1), new Vector2d(getScaled(-26), getScaled(190)), 
	    		new Vector2d(getScaled(0), getScaled(-10)), menuWorld1);
		mScrollPanel.addMenuItem(menuItemWorld1);
		
		MenuHandlerFx menuWorld2 = new MenuHandlerFx()
		{
			@Override
			public void onUp() 
			{
				super.onUp();
				onMenuPlayWorld2();
			}

			@Override
			public void onDown() {}

			@Override
			public void onMove() {}
	    };
	    
	    // The unlock state is read once, here, to pick skins; onMenuPlayWorld2 checks it again on
	    // release.
	    MenuItem menuItemWorld2 = getWorldInfo(2, Renderer.getWidth() * 0.4f, getScaled(640), getScaled(110), 
	    		GameConfig.getInstance().isWorldUnlocked(2), GameConfig.getInstance().getWorldStatusString(2), 
	    		new Vector2d(getScaled(8), getScaled(190)), new Vector2d(getScaled(0), getScaled(-10)), menuWorld2);
		mScrollPanel.addMenuItem(menuItemWorld2);
	    
		MenuHandlerFx menuWorld3 = new MenuHandlerFx()
		{
			@Override
			public void onUp() 
			{
				super.onUp();
				onMenuPlayWorld3();
			}

			@Override
			public void onDown() {}

			@Override
			public void onMove() {}
	    };
	    
	    MenuItem menuItemWorld3 = getWorldInfo(3, Renderer.getWidth() * 0.2f, getScaled(940), getScaled(110),
	    		GameConfig.getInstance().isWorldUnlocked(3), GameConfig.getInstance().getWorldStatusString(3), 
	    		new Vector2d(getScaled(-26), getScaled(190)), new Vector2d(getScaled(0), getScaled(-10)), menuWorld3);
		mScrollPanel.addMenuItem(menuItemWorld3);
		
		// Items were added in world order, so world N is item N - 1.
		mScrollPanel.scrollToItem(GameConfig.getInstance().getCurrentWorld() - 1);
	}
	
	    private void onMenuPlayWorld1()
	    {
	    	GameConfig.getInstance().setCurrentWorld(1);
	    	// The current world is stored before the state change; if the change fails it is only
	    	// logged and the stored world stays set.
	    	if(changeState(new StateChooseLevel(1)) != 0)
	    	{
	    		Debug.err(TAG, "Problem with changing the state!");
	    	}
	    }
	    
	    private void onMenuPlayWorld2()
	    {
	    	// A locked world shows the dialog and leaves the state unchanged.
	    	if(GameConfig.getInstance().isWorldUnlocked(2))
	    	{
	    		GameConfig.getInstance().setCurrentWorld(2);
	    		if(changeState(new StateChooseLevel(2)) != 0)
	    		{
	    			Debug.err(TAG, "Problem with changing the state!");
	    		}
	    	}
	    	else
	    	{
	    		Core.showDlg( GameConfig.DEF_MSG_DLG_SHOW_WORLD_2_LOCKED, null );
	    	}
	    }
	    
	    private void onMenuPlayWorld3()
	    {
	    	if(GameConfig.getInstance().isWorldUnlocked(3))
	    	{
		    	GameConfig.getInstance().setCurrentWorld(3);
		    	if(changeState(new StateChooseLevel(3)) != 0)
		    	{
		    		Debug.err(TAG, "Problem with changing the state!");
		    	}
	    	}
	    	else
	    	{
	    		Core.showDlg( GameConfig.DEF_MSG_DLG_SHOW_WORLD_3_LOCKED, null );
	    	}
	    }
	    
	    /**
	     * Builds three WorldInfo visuals sharing position, radius, status and text offset; the
	     * down visual reuses the hover skin. For example, a locked world 3 gives id 2, so skins
	     * come from row 2, columns 2 and 3. worldNumber must be 1 to 3 or the array lookup throws.
	     */
	    private MenuItem getWorldInfo(int worldNumber, float x, float y, float radius, boolean unlocked, String status, Vector2d textOffset, Vector2d hoverPos, MenuHandler menuHandler)
	    {
	    	// Locked worlds use the second pair of skins
	    	int id = 0;
	    	if(unlocked == false)
	    	{
	    		id = 2;
	    	}
	    	
	    	int normalSkinId = mWorldSkins[worldNumber-1][id];
	    	int hoverSkinId = mWorldSkins[worldNumber-1][id + 1];
	    	
	    	WorldInfo normal = new WorldInfo(normalSkinId, x, y, radius, unlocked, false, status, textOffset);
	    	WorldInfo hover = new WorldInfo(hoverSkinId, x, y,  radius, unlocked, true, status, textOffset);
	    	WorldInfo down = new WorldInfo(hoverSkinId, x, y,  radius, unlocked, true, status, textOffset);
	    	
	    	return(new MenuItem(normal, down, hover, menuHandler));
	    }
	    
	    /**
	     * Scales by the bitmap scale, not Core.getScale; for example, 340 at bitmap scale 1.5
	     * gives 510.
	     */
	    private float getScaled(int size)
	    {
	    	return(size * Core.getBitmapScale());
	    }
}

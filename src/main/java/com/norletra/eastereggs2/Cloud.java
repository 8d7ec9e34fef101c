package com.norletra.eastereggs2;

import com.norletra.core.BitmapHandler;
import com.norletra.core.Core;
import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;
import com.norletra.core.scene.SceneNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cloud animation
 */
public class Cloud extends SceneNode {
	/**
	 * Size bounds in unscaled pixels. Widths are drawn from 70 to 159 and heights from 30 to 59,
	 * then multiplied by Core.getScale().
	 */
	private static final int			DEF_ICON_SIZE_MAXX=160;
	private static final int			DEF_ICON_SIZE_MAXY=60;
	private static final int			DEF_ICON_SIZE_MINX=70;
	private static final int			DEF_ICON_SIZE_MINY=30;
	private static final float		DEF_MAX_SPEEDX=1.f;
	private static final float		DEF_MIN_SPEEDX=.5f;

	private Texture 	mTex;					// Sprite texture
	private Vector<SceneNode> mClouds;	// Clouds scene
	private int 		mWidth;				// Scene width
	private int 		mHeight;				// Scene height
	private float 	mSpeedX;				// Cloud movement horizontal speed
	
	/**
	 * Constructor
	 * 
	 * @param scrWidth Screen width
	 * @param scrHeight Screen height
	 * @param scene Clouds scene nodes
	 */
	public Cloud(int scrWidth, int scrHeight, Vector<SceneNode> scene){
		mWidth=scrWidth;
		mHeight=scrHeight;
		mClouds=scene;

		generate(true);
	}

	/* (non-Javadoc)
	 * @see com.norletra.core.scene.SceneNode#onUpdate()
	 */
	@Override
	public int onUpdate() {
		mCoords.x+=mSpeedX;
		
		// A cloud is regenerated only once it is fully off screen: past the right edge when moving
		// right, or with its right edge left of 0 when moving left.
		if(mSpeedX>0){
			if(mCoords.x>mWidth)
				generate(false);
		} else {
			if(mCoords.x+mTex.getWidth()<0)
				generate(false);
		}
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.norletra.core.scene.SceneNode#onRender()
	 */
	@Override
	public int onRender() {

		// set alpha value
		Renderer.setAlpha(mAlpha);
		
		// draw sprite texture at current contained coordinates
		Renderer.drawTexture(mTex, mCoords.x, mCoords.y);

		return 0;
	}

	/**
	 * Generate Clouds
	 * 
	 * @param first Indicate if first generation
	 */
	private void generate(boolean first){
		Texture tmpTex=TextureManager.load(R.drawable.cloud_1);
		int x=Core.getRandom().nextInt(DEF_ICON_SIZE_MAXX-DEF_ICON_SIZE_MINX)+DEF_ICON_SIZE_MINX;
		int y=Core.getRandom().nextInt(DEF_ICON_SIZE_MAXY-DEF_ICON_SIZE_MINY)+DEF_ICON_SIZE_MINY;
		x*=Core.getScale();
		y*=Core.getScale();
		
		// The previous texture and its bitmap handler are released before the new size replaces
		// them.
		if(null!=mTex){
			BitmapHandler h=mTex.getHandler();
			mTex.release();
			TextureManager.removeHandler(h);
			mTex=null;
		}
		mTex=tmpTex.scaleToTexture(x, y);
		// This must follow the mTex assignment, because getCloudY() reads the new texture's
		// height.
		mCoords.y=getCloudY();
		// Speed is 0.5 to just under 1.5 pixels per update, with a random direction.
		mSpeedX=Core.getRandom().nextFloat()*DEF_MAX_SPEEDX + DEF_MIN_SPEEDX;
		if(Core.getRandom().nextBoolean())
			mSpeedX=-mSpeedX;
		
		// The first placement is anywhere across the screen. Later ones start just outside the
		// edge the cloud moves in from.
		if(first==true)
			mCoords.x=Core.getRandom().nextInt(mWidth);
		else if(mSpeedX>0)
			mCoords.x=-mTex.getWidth();
		else
			mCoords.x=mWidth;
	}
	
	/* (non-Javadoc)
	 * @see com.norletra.core.scene.SceneNode#getWidth()
	 */
	@Override
	public int getWidth() {
		if(null!=mTex)
			return mTex.getWidth();
		else
			return 0;
	}

	/* (non-Javadoc)
	 * @see com.norletra.core.scene.SceneNode#getHeight()
	 */
	@Override
	public int getHeight() {
		if(null!=mTex)
			return mTex.getHeight();
		else
			return 0;
	}
	
	/**
	 * Pick a vertical position not overlapping other clouds (up to 10 tries)
	 * 
	 * @return Cloud Y coordinate
	 */
	private float getCloudY(){
		float ret=0;
		boolean isValid=false;
		
		// After 10 overlapping tries the last candidate is kept anyway. The cloud skips itself, so
		// its old position cannot block it.
		for(int n=0;isValid==false && n<10;n++){
			isValid=true;
			// Keeps the whole cloud inside the scene height.
			ret=Core.getRandom().nextInt(mHeight-mTex.getHeight());
			Enumeration<SceneNode> list=mClouds.elements();
			while(list.hasMoreElements()){
				SceneNode node=list.nextElement();
				if(node!=this){
					if((ret>=node.getCoordsY() && ret<=node.getCoordsY()+node.getHeight()) ||
							((ret+getHeight())>=node.getCoordsY() && ret<=(node.getCoordsY()+node.getHeight())))
							isValid=false;
				}
			}
		}
		return ret;
	}
}

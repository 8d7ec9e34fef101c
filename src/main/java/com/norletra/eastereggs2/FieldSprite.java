/*
 * Animates a board field sprite toward a destination point in growing steps, and draws it unless
 * its field type is 0. A caller sets the destination with setDestCoords, and optionally a delay
 * and speed factor, then calls calcSteps, which stores the start time and arms each axis. onUpdate
 * then advances the unfinished axes each frame until both reach the target. activateTransition
 * freezes that motion while it is active. The eight direction flags and the original coordinates
 * are only stored here, for other code to read.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector2d;

public class FieldSprite extends Sprite {
	private static final String TAG = FieldSprite.class.getSimpleName();
		
	public int mCol;
	public int mRow;
	
	public int mFieldType;
	public boolean mMoving;
	
	public int mStatus;
	
	public boolean mDirLeft = true;
	public boolean mDirRight = true;
	public boolean mDirUp = true;
	public boolean mDirDown = true;
	public boolean mDirUpLeft = true;
	public boolean mDirUpRight = true;
	public boolean mDirDownLeft = true;
	public boolean mDirDownRight = true;
	
	private boolean mDoneX;
	private boolean mDoneY;
	private float mStepX;
	private float mStepY;
	private float mDestX;
	private float mDestY;
	
	private long mStartTime;
	private long mDelay;
	
	private boolean mTransitionActive;
	
	private Vector2d mOriginalCoords;
	
	private float mStepXAcc;
	private float mStepYAcc;
	
	public boolean mMovedRight;
	public boolean mMovedLeft;
	
	private float mSpeedFactor;
	
	/**
	 * Field type 0 is applied first so the sprite gets the skin's icon for it. mDone, inherited
	 * from Sprite, starts true so onUpdate does nothing until calcSteps arms a move.
	 */
	public FieldSprite(float x, float y){
		super(x, y);
		
		setFieldType(0);
		mStatus = 0;
		mDone = true;
		mDoneX = true;
		mDoneY = true;
		
		mStepX = 0;
		mStepY = 0;
		mDestX = 0;
		mDestY = 0;
		
		mStartTime = 0;
		mDelay = 0;
		
		mTransitionActive = false;
		
		mOriginalCoords = new Vector2d();
		
		// This is how much the step grows on each axis per update; at scale 2 the step grows by 1
		// each time.
		mStepXAcc = (Core.getScale() * 0.5f);
		mStepYAcc = (Core.getScale() * 0.5f);
		
		mStartTime = 0;
		mDelay = 0;
		
		mMovedRight = false;
		mMovedLeft = false;
		
		mSpeedFactor = 4.0f;
		
		mMoving = false;
	}
	
	public void activateTransition(){
		mTransitionActive = true;
	}
	
	public void disableTransition(){
		mTransitionActive = false;
	}
	
	public int getFieldType(){ return mFieldType; }
	public void setFieldType(int fieldType){
		mFieldType = fieldType;
		
		setTexture(BoardSkin.getInstance().getFieldIcon(mFieldType));
	}
	
	public int getStatus(){ return mStatus; }
	public void setStatus(int status){ mStatus = status; }
	
	public void setDestCoords(float x, float y){
		mDestX = x;
		mDestY = y;
		
		Debug.inf(TAG, "mDestX: " + mDestX + ", mDestY: " + mDestY);
	}
	
	public void calcSteps(){
		mStartTime = Core.getTimer().getTimeElapsedMillis();
		
		if(mDestX != mCoords.x){
			// The first step is a fraction of the sprite size: width 64 with the default factor 4
			// gives 16, so the first onUpdate moves by 16 plus mStepXAcc.
			mStepX = getWidth() / mSpeedFactor;
			mDoneX = false;
		}else{
			mStepX = 0;
			mDoneX = true;
		}
		
		if(mDestY != mCoords.y){
			mStepY = getHeight() / mSpeedFactor;
			mDoneY = false;
		}else{
			mStepY = 0;
			mDoneY = true;
		}
		
		if(true == mDoneX && true == mDoneY){
			Debug.inf(TAG, "Nothing to animate!");
			mDone = true;
		}else{
			Debug.inf(TAG, "Going to animate!");
			mDone = false;
		}
	}
	
	public int onRender(){
		// Field type 0 is an empty field and is not drawn
		if(0 != mFieldType){
			super.onRender();
		}
		
		return 0;
	}
	
	public int onUpdate(){
		
		if(true == mTransitionActive){
			return 0;
		}
		
		if(true == mDone){
			return 0;
		}
		
		// The delay counts from the time stored by calcSteps, so a setDelay made after calcSteps
		// still applies to that move.
		if(Core.getTimer().getTimeElapsedMillis() - mStartTime < mDelay){			
			return 0;
		}
		
		if(false == mDone){
			
			if(false == mDoneX){
				// The step grows before the move, so the motion speeds up. This axis only ever
				// increases, and once x reaches or passes mDestX it is snapped to it exactly.
				mStepX += mStepXAcc;
				updateCoordsXY(mStepX , 0);
				
				if(mCoords.x >= mDestX){
					setCoordsX(mDestX);
					mDoneX = true;
				}
			}
			
			if(false == mDoneY){
				mStepY += mStepYAcc;
				updateCoordsXY(0, mStepY);
				
				if(mCoords.y >= mDestY){
					setCoordsY(mDestY);
					mDoneY = true;
				}
			}
			
			if(true == mDoneX && true == mDoneY){
				Debug.inf(TAG, "Animation finished!");
				mDone = true;
			}else{
				mDone = false;
			}
		}
		return 0;
	}
	
	public boolean isDoneX(){ return mDoneX; }
	public boolean isDoneY(){ return mDoneY; }
	
	public void setDelay(long delay){mDelay = delay;}
	
	/**
	 * Parameter order is left, top, right, bottom, then the diagonals; top and bottom set the up
	 * and down flags.
	 */
	public void setDirs(boolean left, boolean top, boolean right, boolean bottom,
			boolean upLeft, boolean upRight, boolean downLeft, boolean downRight){
		mDirLeft = left;
		mDirUp = top;
		mDirRight = right;
		mDirDown = bottom;
		mDirUpLeft = upLeft;
		mDirUpRight = upRight;
		mDirDownLeft = downLeft;
		mDirDownRight = downRight;
	}
	
	public void enableDirs(){
		setDirs(true, true, true, true, true, true, true, true);
	}
	
	public void setOriginalCoordsXY(float x, float y){
		mOriginalCoords.x = x;
		mOriginalCoords.y = y;
	}
	
	public float getOriginalCoordsX(){ return mOriginalCoords.x; }
	public float getOriginalCoordsY(){ return mOriginalCoords.y; }
	
	public void setSpeedFactor(float value){ mSpeedFactor = value; }
}

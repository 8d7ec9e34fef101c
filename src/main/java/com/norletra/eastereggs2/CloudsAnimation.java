/*
 * Stores a cloud count and screen size. generate() adds that many Cloud nodes, passing each one
 * the scene's node list so it can place itself apart from the clouds already added.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.Scene;

/**
 * Clouds animation scene
 */
public class CloudsAnimation extends Scene {

	private int mCount;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Constructor
	 */
	public CloudsAnimation(int cloudsCount, int scrWidth, int scrHeight) {
		
		mCount=cloudsCount;
		mWidth=scrWidth;
		mHeight=scrHeight;
		
	}
	
	/**
	 * Generate cloud objects
	 */
	public void generate(){
		
		for(int n=0;n<mCount;n++){
			addNode(new Cloud(mWidth, mHeight, getNodes()));
		}
	}
	
}

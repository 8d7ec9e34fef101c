/*
 * A Sprite whose touch hit area is a circle of mRadius around a centre fixed at construction,
 * independent of where the sprite is drawn.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

public class SpriteMenuCustom extends Sprite {

	protected int mRadius;
	protected Vector3d mCollisionCenter;

	public SpriteMenuCustom(int resourceId, float x, float y, float centerX, float centerY, int radius) {
		super(resourceId, x, y);
		
		mRadius = radius;
		mCollisionCenter = new Vector3d(centerX, centerY, 0);
	}

    @Override
    public boolean isCollisionPoint(float x, float y) {
    	// The centre's z component is ignored; points exactly on the circle count as hits.
    	if(mRadius * mRadius >= (mCollisionCenter.x - x) * (mCollisionCenter.x - x) + (mCollisionCenter.y - y) * (mCollisionCenter.y - y)) {
    		return true;
    	}
        return false;
    }
}

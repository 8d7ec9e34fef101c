/*
 * A Sprite with a circular hit area centred on its bounds and an optional Text label that follows
 * it. Each coordinate setter calls layout(), which centres the text horizontally on the sprite and
 * applies a stored offset, and onRender draws the label over the sprite.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector2d;

public class SpriteCircle extends Sprite {

	protected float mRadius;
	protected Vector2d mTextOffset;
	protected Text mText;

	public SpriteCircle(int resourceId, float x, float y, float radius) {
		super(resourceId, x, y);
		
		mRadius = radius;
        mTextOffset = new Vector2d();
	}

    // collision detection with a point
    @Override
    public boolean isCollisionPoint(float x, float y) {
        // The centre is the top-left coordinate plus half the size; comparing squared distances
        // avoids a square root, and points exactly on the circle count as hits.
        float objectX = mCoords.x + (getWidth() / 2);
        float objectY = mCoords.y + (getHeight() / 2);

        if (mRadius * mRadius >= (objectX - x) * (objectX - x) + (objectY - y) * (objectY - y)) {
            return true;
        }

        return false;
    }
    
    public void setRadius(float radius) {
    	mRadius = radius;
    }
    
    public void setText(Text text, Vector2d offset) {
        mText = text;
        // The offset's components are copied into this sprite's own vector, so the caller can
        // reuse its Vector2d without moving the label.
        mTextOffset.x = offset.x;
        mTextOffset.y = offset.y;

        layout();
    }

    @Override
    public int onRender() {
        super.onRender();

        // The text is drawn after the sprite so it appears on top, and is hidden along with the
        // sprite.
        if(isVisible() && mText != null) {
            mText.render();
        }
        
        return 0;
    }

    @Override
    public void setCoordsX(float coordsX) {
        super.setCoordsX(coordsX);

        layout();
    }

    @Override
    public void setCoordsY(float coordsY) {
        super.setCoordsY(coordsY);

        layout();
    }

    @Override
    public void setCoordsXY(float coordsX, float coordsY) {
        super.setCoordsXY(coordsX, coordsY);

        layout();
    }

    @Override
    public void updateCoordsXY(float coordsX, float coordsY) {
        super.updateCoordsXY(coordsX, coordsY);

        layout();
    }

    protected void layout() {
        if(mText != null) {
            // Example: a sprite 100 wide with text 60 wide and x offset 0 puts the text 20 pixels
            // right of the sprite's left edge.
            float textX = mCoords.x + ((getWidth() - mText.getWidth()) / 2) + mTextOffset.x;
            float textY = mCoords.y + mTextOffset.y;

            mText.setCoordsXY(textX, textY);
        }
    }
}

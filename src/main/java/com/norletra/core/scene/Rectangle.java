/*
 * Fills a box from the node's top-left corner with a fixed width and height; these sizes also feed
 * SceneNode's hit test.
 */
package com.norletra.core.scene;

import android.graphics.Paint;

import com.norletra.core.Renderer;

/**
 * A filled rectangle in one colour, with the node's alpha.
 */
public class Rectangle extends SceneNode {
	private int mWidth;
	private int mHeight;
	private Paint mPaint = new Paint();

	public Rectangle(float x, float y, int width, int height) {
		super(new Vector3d(x, y, 0));
		mWidth = width;
		mHeight = height;
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int onRender() {
		// A modifier may push mAlpha outside 0 to 255, so it is clamped here. This also overrides
		// any alpha that setColor put in the paint.
		mPaint.setAlpha(Math.max(0, Math.min(255, mAlpha)));
		Renderer.drawRect(mCoords.x, mCoords.y, mCoords.x + mWidth, mCoords.y + mHeight, mPaint);
		return 0;
	}
}

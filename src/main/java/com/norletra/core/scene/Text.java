/*
 * Draws the string twice at the node's position: first a black outline, then the fill. Both passes
 * use one alpha, which combines the node's alpha and the colour's alpha. The width is the advance
 * width, and the height comes from the tight bounds.
 */
package com.norletra.core.scene;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.Renderer;

/**
 * A line of text; its y is the baseline. Unless the stroke is turned off, a dark outline is drawn
 * under the letters so that they stay readable on any background.
 */
public class Text extends SceneNode {
	private String mText;
	private Paint mPaint;
	private int mColor;
	private boolean mStroke;

	public Text(String text, float x, float y, int size, int color) {
		super(new Vector3d(x, y, 0));
		mText = text;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(size);
		mColor = color;
		mStroke = true;
	}

	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setStrokeEnable(boolean enable) {
		mStroke = enable;
	}

	public Rect getBounds() {
		Rect bounds = new Rect();
		mPaint.getTextBounds(mText, 0, mText.length(), bounds);
		return bounds;
	}

	@Override
	public int getWidth() {
		return (int) Math.ceil(mPaint.measureText(mText));
	}

	@Override
	public int getHeight() {
		return getBounds().height();
	}

	@Override
	public int onRender() {
		// The clamped node alpha scales the colour's own alpha. For example, a node alpha of 128
		// with an opaque colour gives 128, and 255 with a colour alpha of 128 also gives 128.
		int alpha = Math.max(0, Math.min(255, mAlpha)) * Color.alpha(mColor) / 255;
		if (mStroke) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3 * Core.getScale());
			mPaint.setColor(Color.BLACK);
			// setColor resets the paint's alpha to the colour's, so the alpha is set after it.
			mPaint.setAlpha(alpha);
			Renderer.drawText(mText, mCoords.x, mCoords.y, mPaint);
		}
		// The outline pass leaves the paint in STROKE, so the fill style is set again on every
		// draw.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		mPaint.setAlpha(alpha);
		Renderer.drawText(mText, mCoords.x, mCoords.y, mPaint);
		return 0;
	}
}

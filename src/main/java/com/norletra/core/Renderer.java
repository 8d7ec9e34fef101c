/*
 * Holds the drawing state the whole game shares: the view size, the canvas, one paint for text and
 * shapes and one filtering paint for textures. The canvas is set only while CoreView.onDraw runs,
 * so every draw call made outside a frame is dropped. The size comes from CoreView.onSizeChanged
 * and feeds the bitmap scale and the Menu layout.
 */
package com.norletra.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Draws on the canvas of the CoreView. The screen was designed 480 pixels wide, so the bitmap scale
 * is the width over 480.
 */
public class Renderer {
	private static final float DESIGN_WIDTH = 480.0f;

	private static Canvas mCanvas;
	private static int mWidth;
	private static int mHeight;
	private static Paint mPaint = new Paint();
	/**
	 * Smooths bitmaps drawn through a scaling matrix.
	 */
	private static Paint mTexturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

	public static int getWidth() {
		return mWidth;
	}

	public static int getHeight() {
		return mHeight;
	}

	public static float getBitmapScaleFactor() {
		// Before the view has a size the scale is 1; a view 720 wide gives 720 / 480 = 1.5.
		return (mWidth > 0) ? mWidth / DESIGN_WIDTH : 1.0f;
	}

	public static void setAntiAlias(boolean enable) {
		mPaint.setAntiAlias(enable);
		mTexturePaint.setAntiAlias(enable);
	}

	/**
	 * A font from the app's assets, loaded once.
	 */
	public static Typeface loadOtfFont(String name) {
		Typeface typeface = mFonts.get(name);
		if (typeface == null) {
			// Needs Core's activity, so fonts can be loaded only once the activity is created.
			typeface = Typeface.createFromAsset(Core.getContext().getAssets(), name);
			mFonts.put(name, typeface);
		}
		return typeface;
	}

	public static void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
	}

	public static void setTextSize(float size) {
		mPaint.setTextSize(size);
	}

	public static void setStyle(Paint.Style style) {
		mPaint.setStyle(style);
	}

	public static void setStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}

	public static void setColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * The alpha of the next texture drawn; each texture draw returns it to 255.
	 */
	public static void setAlpha(int alpha) {
		// Clamped to 0..255: 300 becomes 255 and -5 becomes 0.
		mTexturePaint.setAlpha(Math.max(0, Math.min(255, alpha)));
	}

	public static Rect getTextBounds(String text) {
		Rect bounds = new Rect();
		// The bounds are measured from the baseline, so top is negative for text above it.
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}

	/**
	 * y is the baseline.
	 */
	public static void drawText(String text, float x, float y) {
		// Uses the shared paint, so the last color, size, style and typeface set apply.
		drawText(text, x, y, mPaint);
	}

	public static void drawText(String text, float x, float y, Paint paint) {
		if (mCanvas != null) {
			mCanvas.drawText(text, x, y, paint);
		}
	}

	public static void drawRect(float left, float top, float right, float bottom, Paint paint) {
		if (mCanvas != null) {
			mCanvas.drawRect(left, top, right, bottom, paint);
		}
	}

	public static void drawTexture(Texture texture, float x, float y) {
		Bitmap bitmap = texture.getHandler().getBitmap();
		// A released texture has no bitmap and is skipped.
		if (mCanvas != null && bitmap != null) {
			mCanvas.drawBitmap(bitmap, x, y, mTexturePaint);
		}
		// Reset even when nothing was drawn, so one setAlpha never carries over to a later
		// texture.
		mTexturePaint.setAlpha(255);
	}

	/**
	 * The matrix maps the bitmap onto the canvas, for scaling or turning it.
	 */
	public static void drawTextureMtx(Texture texture, Matrix matrix) {
		Bitmap bitmap = texture.getHandler().getBitmap();
		if (mCanvas != null && bitmap != null) {
			mCanvas.drawBitmap(bitmap, matrix, mTexturePaint);
		}
		mTexturePaint.setAlpha(255);
	}

	static void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	static void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}
}

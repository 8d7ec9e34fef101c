package com.norletra.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An image to draw.
 */
public class Texture {
	private static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private BitmapHandler mHandler;

	public Texture(BitmapHandler handler) {
		mHandler = handler;
	}

	public int getWidth() {
		Bitmap bitmap = mHandler.getBitmap();
		return (bitmap != null) ? bitmap.getWidth() : 0;
	}

	public int getHeight() {
		Bitmap bitmap = mHandler.getBitmap();
		return (bitmap != null) ? bitmap.getHeight() : 0;
	}

	public BitmapHandler getHandler() {
		return mHandler;
	}

	/**
	 * A new texture with its own bitmap of the given size (at least 1x1), so that releasing one
	 * never touches the other.
	 */
	public Texture scaleToTexture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(mHandler.getBitmap(), null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), FILTER);
		return TextureManager.register(bitmap);
	}

	public void release() {
		mHandler.release();
	}
}

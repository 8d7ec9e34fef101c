package com.norletra.core;

import android.graphics.Bitmap;

/**
 * Holds the bitmap of a texture; TextureManager keeps a list of them.
 */
public class BitmapHandler {
	private Bitmap mBitmap;

	public BitmapHandler(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void release() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}

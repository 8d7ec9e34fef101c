/*
 * Caches one Texture per resource id. A mapped external file is read first, else the drawable at
 * its own pixel size, then the result is resized by the bitmap scale. Each bitmap is wrapped in a
 * BitmapHandler kept in a list. All methods that touch the shared maps and list run synchronized
 * on the class, and Core.stop clears the cache.
 */
package com.norletra.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the drawables, once each, scaled by the bitmap scale. An image mapped with
 * Core.addImageMapping is read from the app's external images folder instead, when its file is
 * there.
 */
public class TextureManager {
	/**
	 * Holds the scaled texture for each id, not the first decoded one.
	 */
	private static HashMap<Integer, Texture> mCache = new HashMap<Integer, Texture>();
	/**
	 * Every handler registered, including the unscaled ones that load replaces.
	 */
	private static ArrayList<BitmapHandler> mHandlers = new ArrayList<BitmapHandler>();
	private static HashMap<Integer, String> mImageMapping = new HashMap<Integer, String>();
	private static String mExternalDirectory;

	public static synchronized Texture load(int resourceId) {
		Texture texture = mCache.get(resourceId);
		if (texture == null) {
			Bitmap bitmap = decodeExternal(resourceId);
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Keeps the file's pixel size regardless of screen density, so the only resizing
				// is by the bitmap scale below.
				options.inScaled = false;
				bitmap = BitmapFactory.decodeResource(Core.getContext().getResources(), resourceId, options);
			}
			texture = register(bitmap);
			float scale = Core.getBitmapScale();
			if (scale != 1.0f) {
				// A 100x40 image at scale 1.5 becomes 150x60; the unscaled texture stays
				// registered but is not cached.
				texture = texture.scaleToTexture(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
			}
			// The scale is taken at the first load of each id; an id loaded before the view has a
			// size is cached at scale 1.
			mCache.put(resourceId, texture);
		}
		return texture;
	}

	public static synchronized void removeHandler(BitmapHandler handler) {
		mHandlers.remove(handler);
	}

	static synchronized Texture register(Bitmap bitmap) {
		BitmapHandler handler = new BitmapHandler(bitmap);
		mHandlers.add(handler);
		return new Texture(handler);
	}

	static synchronized void setExternalDirectory(String directory) {
		mExternalDirectory = directory;
	}

	static synchronized void addImageMapping(int resourceId, String fileName) {
		mImageMapping.put(resourceId, fileName);
	}

	/**
	 * Forgets the loaded images, so that the next start reads them anew (and finds new external
	 * images).
	 */
	static synchronized void clear() {
		mCache.clear();
		mHandlers.clear();
	}

	private static Bitmap decodeExternal(int resourceId) {
		String fileName = mImageMapping.get(resourceId);
		if (fileName == null || mExternalDirectory == null) {
			return null;
		}
		// Null when the external storage cannot be used.
		File root = Core.getContext().getExternalFilesDir(null);
		if (root == null) {
			return null;
		}
		// The path is the app's external files folder, then the directory, then the file name.
		File file = new File(new File(root, mExternalDirectory), fileName);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// Undecodable data gives null, and the drawable is used instead.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Debug.err("TextureManager", "Cannot read " + file);
			return null;
		}
	}
}

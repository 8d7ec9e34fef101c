package com.norletra.core.scene;

import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.TextureManager;

/**
 * A texture drawn at the node's position with the node's alpha.
 */
public class Sprite extends SceneNode {
	private Texture mTexture;

	public Sprite(int resourceId, float x, float y) {
		super(new Vector3d(x, y, 0));
		load(resourceId);
	}

	public Sprite(float x, float y) {
		super(new Vector3d(x, y, 0));
	}

	public void load(int resourceId) {
		mTexture = TextureManager.load(resourceId);
	}

	public void setTexture(Texture texture) {
		mTexture = texture;
	}

	/**
	 * Replaces the texture with a copy of the given size; the loaded original stays untouched.
	 */
	public void scale(int width, int height) {
		if (mTexture != null) {
			mTexture = mTexture.scaleToTexture(width, height);
		}
	}

	@Override
	public int getWidth() {
		return (mTexture != null) ? mTexture.getWidth() : 0;
	}

	@Override
	public int getHeight() {
		return (mTexture != null) ? mTexture.getHeight() : 0;
	}

	@Override
	public int onRender() {
		if (mTexture != null) {
			Renderer.setAlpha(mAlpha);
			Renderer.drawTexture(mTexture, mCoords.x, mCoords.y);
		}
		return 0;
	}
}

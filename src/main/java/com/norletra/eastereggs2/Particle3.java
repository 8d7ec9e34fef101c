/*
 * Draws a field icon through a matrix, changing its scale by 0.05 per update (shrinking, or
 * growing when grow is true) and fading it by 20 alpha per update. It is marked done below 100 and
 * finished at 0 after 13 updates, when a shrinking icon is at scale 0.35.
 */
package com.norletra.eastereggs2;

import android.graphics.Matrix;

import com.norletra.core.Renderer;
import com.norletra.core.Texture;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Vector3d;

public class Particle3 extends SceneNode
{
	private static final int DEF_ALPHA_SPEED = 20;

	private static BoardSkin mSkin;
	private Texture mPic;
	private Matrix mMatrix;
	private float mSpeedX, mSpeedY;
	private float mScale;
	private float mScaleSpeed;

	static
	{
		mSkin = BoardSkin.getInstance();
	}

	public Particle3(float posX, float posY, int fieldIndex, boolean grow)
	{
		super(new Vector3d(posX, posY, 0));

		mPic = mSkin.getFieldIcon(fieldIndex);

		mScale = 1.0f;
		mScaleSpeed = -0.05f;
		if (grow == true)
			mScaleSpeed = -mScaleSpeed;

		// move so that scaling stays centered
		mSpeedX = ( -mPic.getWidth() * mScaleSpeed) / 2;
		mSpeedY = ( -mPic.getHeight() * mScaleSpeed) / 2;

		mAlpha = 255;
		mMatrix = new Matrix();
	}

	// update egg position
	public int onUpdate()
	{
		mScale += mScaleSpeed;
		mAlpha -= DEF_ALPHA_SPEED;

		mCoords.x += mSpeedX;
		mCoords.y += mSpeedY;

		if (mAlpha < 100)
			done();

		if (mAlpha <= 0)
		{
			mAlpha = 0;
			setFinish(true);
		}

		return 0;
	}

	// render method
	public int onRender()
	{
		// postTranslate applies after the scale, so the scaled icon's top-left corner lands at
		// mCoords.
		mMatrix.reset();
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mCoords.x, mCoords.y);
		Renderer.setAlpha(mAlpha);
		Renderer.drawTextureMtx(mPic, mMatrix);

		return 0;
	}
}

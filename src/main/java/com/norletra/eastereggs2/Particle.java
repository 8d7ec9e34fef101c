/*
 * One half-size field icon that drifts sideways, moves vertically under gravity and fades out.
 * onUpdate lowers alpha by 10 per call and finishes the node at alpha 0 or once the sprite reaches
 * the right or bottom screen edge; onRender draws the sprite.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Core;
import com.norletra.core.Renderer;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

public class Particle extends SceneNode
{
	private static final int DEF_ALPHA_SPEED = 10;
	private static final int DEF_MAX_TOP = 30;
	private static final int DEF_GRAVITY = 1;

	private static BoardSkin mSkin;
	private Sprite mPic;
	private float mSpeedX, mSpeedY;
	private float mGravity;
	private float mPosY;
	private int mAlpha;

	static
	{
		mSkin =  BoardSkin.getInstance();
	}

	public Particle(float posX, float posY, float speedX, float speedY, int fieldIndex)
	{
		super(new Vector3d(posX, posY, 0));

		mAlpha = 255;

		mSpeedX = speedX;
		mSpeedY = speedY;
		mPosY = posY;
		mGravity = DEF_GRAVITY;

		mPic = new Sprite(posX, posY);
		mPic.setTexture(mSkin.getFieldIconHalf(fieldIndex));
		mPic.setAlpha(mAlpha);
	}

	// update egg position
	public int onUpdate()
	{
		mAlpha -= DEF_ALPHA_SPEED;
		// Starting from 255, the node is marked done on the sixth update (195), and alpha hits
		// zero on the 26th (-5 clamps to 0).
		if (mAlpha < 200)
			done();

		if (mAlpha <= 0)
		{
			mAlpha = 0;
			setFinish(true);
			return 0;
		}
		else if ( (mPic.getCoordsX() >= Renderer.getWidth()) || (mPic.getCoordsY() >= Renderer.getHeight()) )
		{
			setFinish(true);
			return 0;
		}

		mPic.setAlpha(mAlpha);
		// Y grows downward here: once the sprite is DEF_MAX_TOP scaled units above its starting y,
		// the vertical speed is negated.
		if (mPic.getCoordsY() <= (mPosY - (Core.getScale() * DEF_MAX_TOP)))
			mSpeedY = -mSpeedY;

		mSpeedY += mGravity;

		mPic.updateCoordsXY(mSpeedX, mSpeedY);
		return 0;
	}

	public int onRender()
	{
		mPic.render();
		return 0;
	}

}

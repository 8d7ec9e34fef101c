/*
 * Shows a full-size field icon in place and fades it by 20 alpha per update. It is marked done
 * after 8 updates (95, below 100) and finished when alpha reaches 0 on the 13th.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

public class Particle2 extends SceneNode
{
	private static final int DEF_ALPHA_SPEED = 20;

	private static BoardSkin mSkin;
	private Sprite mPic;
	private int mAlphaSpeed = DEF_ALPHA_SPEED;

	static
	{
		mSkin =  BoardSkin.getInstance();
	}

	public Particle2(float posX, float posY, int fieldIndex)
	{
		super(new Vector3d(posX, posY, 0));

		mAlpha = 255;

		mPic = new Sprite(posX, posY);
		mPic.setTexture(mSkin.getFieldIcon(fieldIndex));
	}

	// update egg alpha
	public int onUpdate()
	{
		mAlpha -= mAlphaSpeed;
		if (mAlpha < 100)
			done();

		if (mAlpha <= 0)
		{
			mAlpha = 0;
			setFinish(true);
			return 0;
		}

		mPic.setAlpha(mAlpha);
		return 0;
	}

	public int onRender()
	{
		mPic.render();
		return 0;
	}

}

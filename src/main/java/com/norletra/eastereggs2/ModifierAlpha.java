/*
 * Fades a scene node in by adding a fixed step to its alpha on each update until it reaches 255,
 * then removes itself and marks the node done. start must run first, or the step is zero.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.Modifier;
import com.norletra.core.scene.SceneNode;

public class ModifierAlpha implements Modifier
{
	private int mAlphaSpeed;
	private int mAlphaSpeedDefault;

	public ModifierAlpha(int alphaSpeed)
	{
		mAlphaSpeedDefault = alphaSpeed;
	}

	public int start()
	{
		mAlphaSpeed = mAlphaSpeedDefault;

		return 0;
	}

	public int stop()
	{
		// no more updates
		mAlphaSpeed = 0;

		return 0;
	}

	public int update(SceneNode node)
	{
		int alpha = node.getAlpha();

		// A node already at full alpha restarts from 0. With step 50 the values run 0, 50, ...,
		// 250, then 300 clamps to 255 and the fade ends.
		if (alpha == 255)
		{
			alpha = 0;
		}
		else
		{
			alpha += mAlphaSpeed;
			if (alpha >= 255)
			{
				// remove modifier
				node.removeModifier(this);
				node.done();
				alpha = 255;
			}
		}

		node.setAlpha(alpha);
		return 0;
	}
}

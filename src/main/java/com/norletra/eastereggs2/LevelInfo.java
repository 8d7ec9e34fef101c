/*
 * Draws one tile of a level grid: an image chosen from the level's locked, current, star and hover
 * state, with the level number on top. The constructor stores the state and builds a bold white
 * label. init() must run before rendering, because it loads the image and measures the label to
 * work out its offset. Each onRender draws the image and then places the label at the sprite's
 * position plus that offset.
 */
package com.norletra.eastereggs2;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.norletra.core.Core;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Text;

public class LevelInfo extends Sprite
{
	private int				mNumber;
	private boolean			mUnlocked;
	private int				mStarsCount;
	private boolean			mCurrent;
	private boolean			mHovered;

	private Text	mText;
	private String	mLevelNumber;

	private float mTextOffsetX;
	private float mTextOffsetY;

	/**
	 * Static, so every new tile overwrites it with the same scaled size, and all tiles share it.
	 */
	private static int mLevelNumberSize;

	public LevelInfo(int number, boolean unlocked, int starsCount, boolean current, boolean hovered)
	{
		super(0, 0);

		mNumber = number;
		mUnlocked = unlocked;
		mStarsCount = starsCount;
		mCurrent = current;

		// The label is one-based: a tile built with number 0 shows "1".
		mLevelNumber = "" + (mNumber + 1);
		mLevelNumberSize = (int)(Core.getScale() * 22);
		mHovered = hovered;
		mText = new Text(mLevelNumber, 0, 0, mLevelNumberSize, Color.BLACK);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		mText.setColor(Color.WHITE);
		mText.setStrokeEnable(false);
	}

	public void init()
	{
		loadImage();

		Rect bounds = mText.getBounds();

		// The anchor scales with the bitmap. The horizontal offset centres the label's bounds on
		// it, and the vertical offset sits one label height above it. For example, at bitmap scale
		// 1 a label 20 wide gets an x offset of 75 - 10 = 65.
		int x = (int)(Core.getBitmapScale() * 75);
		int y = (int)(Core.getBitmapScale() * 160);

		mTextOffsetX = (x - bounds.width() / 2);
		mTextOffsetY = (y - bounds.height());
	}

	@Override
	public int onUpdate()
	{
		return 0;
	}

	@Override
	public int onRender()
	{
		super.onRender();
		renderLevelNumber();

		return 0;
	}

	// Helpers

	private void loadImage()
	{
		int imageId;

		// A locked tile ignores stars and the current flag. An unlocked tile picks the current or
		// the plain set, and within it the image for 1, 2 or 3 stars. Any other star count,
		// including 0 or more than 3, falls back to the 0-star image. The hover flag picks the
		// _hover variant at every step.
		if (!mUnlocked)
		{
			imageId = !mHovered ? R.drawable.level_locked : R.drawable.level_locked_hover;
		} else
		{
			if (!mCurrent)
			{
				if (mStarsCount == 1)
					imageId = !mHovered ? R.drawable.level_unlocked_1 : R.drawable.level_unlocked_1_hover;
				else if (mStarsCount == 2) imageId = !mHovered ? R.drawable.level_unlocked_2 : R.drawable.level_unlocked_2_hover;
				else if (mStarsCount == 3) imageId = !mHovered ? R.drawable.level_unlocked_3 : R.drawable.level_unlocked_3_hover;
				else imageId = !mHovered ? R.drawable.level_unlocked_0 : R.drawable.level_unlocked_0_hover;
			} else
			{
				if (mStarsCount == 1)
					imageId = !mHovered ? R.drawable.level_current_1 : R.drawable.level_current_1_hover;
				else if (mStarsCount == 2) imageId = !mHovered ? R.drawable.level_current_2 : R.drawable.level_current_2_hover;
				else if (mStarsCount == 3) imageId = !mHovered ? R.drawable.level_current_3 : R.drawable.level_current_3_hover;
				else imageId = !mHovered ? R.drawable.level_current_0 : R.drawable.level_current_0_hover;
			}
		}

		load(imageId);
	}

	private void renderLevelNumber()
	{
		// The position is recomputed on every frame, so the label keeps following the sprite if it
		// moves.
		mText.setCoordsXY(getCoordsX() + mTextOffsetX,
				getCoordsY() + mTextOffsetY);
		mText.render();
	}
}

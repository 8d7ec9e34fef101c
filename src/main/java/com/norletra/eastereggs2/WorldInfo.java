package com.norletra.eastereggs2;

import android.graphics.Color;

import com.norletra.core.Core;
import com.norletra.core.Renderer;
import com.norletra.core.scene.Text;
import com.norletra.core.scene.Vector2d;

/**
 * One look of a world button: the world's image, hit as a circle, with its completion status as a
 * label at the given offset.
 */
public class WorldInfo extends SpriteCircle {
	private static final int DEF_STATUS_SIZE = 30;

	public WorldInfo(int resourceId, float x, float y, float radius, boolean unlocked, boolean hovered, String status, Vector2d textOffset) {
		super(resourceId, x, y, radius);

		// A locked world's status is greyed, and a hovered one is lit.
		int color = !unlocked ? Color.LTGRAY : (hovered ? Color.YELLOW : Color.WHITE);
		Text text = new Text(status, 0, 0, (int) (Core.getScale() * DEF_STATUS_SIZE), color);
		text.setTypeface(Renderer.loadOtfFont(GameConfig.DEF_FONT_BOLD_NAME));
		setText(text, textOffset);
	}
}

package com.norletra.core;

import com.norletra.core.scene.Scene;
import com.norletra.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A group of menu items. Position type 9 keeps the items where they are put; type 4 lays them out
 * in the middle of the screen as one row (shape type 1), shifted by the offset. The layout is
 * applied as soon as anything that it depends on changes.
 */
public class Menu extends Scene {
	public static final int POSITION_CENTER = 4;
	public static final int POSITION_MANUAL = 9;

	private int mPositionType = POSITION_MANUAL;
	private int mShapeType = 1;
	private int mItemsOffsetX;
	private float mOffsetX, mOffsetY;
	private MenuItem mPressed;

	public void addItem(MenuItem item) {
		addNode(item);
		layout();
	}

	public void setPositionType(int type) {
		mPositionType = type;
		layout();
	}

	public void setShapeType(int type) {
		mShapeType = type;
		layout();
	}

	public void setHorizontalItemsOffset(int offset) {
		mItemsOffsetX = offset;
		layout();
	}

	public void setOffset(float x, float y) {
		mOffsetX = x;
		mOffsetY = y;
		layout();
	}

	public float getOffsetY() {
		return mOffsetY;
	}

	/**
	 * The height of the tallest item, which is the height of the row.
	 */
	public int getMenuHeight() {
		int height = 0;
		for (SceneNode node : getNodes()) {
			height = Math.max(height, node.getHeight());
		}
		return height;
	}

	public SceneNode getFirst() {
		return getNodes().isEmpty() ? null : getNodes().firstElement();
	}

	public SceneNode getLast() {
		return getNodes().isEmpty() ? null : getNodes().lastElement();
	}

	public void show() {
		for (SceneNode node : getNodes()) {
			node.setVisible(true);
		}
	}

	public boolean areModifiersActive() {
		for (SceneNode node : getNodes()) {
			if (node.hasModifiers()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders the items by their z, lowest drawn first.
	 */
	public void sortByZ() {
		Collections.sort(getNodes(), new Comparator<SceneNode>() {
			@Override
			public int compare(SceneNode a, SceneNode b) {
				return Float.compare(a.getCoords().z, b.getCoords().z);
			}
		});
	}

	/**
	 * A press goes to the topmost enabled item under it; a move and the release go to the pressed
	 * item, which fires onUp only when released over itself. True when an item took the event.
	 */
	public boolean onTouchEvent(InputEvent event) {
		switch (event.getAction()) {
			case InputEvent.ACTION_DOWN:
				mPressed = null;
				for (int i = getNodes().size() - 1; i >= 0; i--) {
					MenuItem item = (MenuItem) getNodes().get(i);
					if (item.isEnabled() && item.isVisible() && item.isCollisionPoint(event.getX(), event.getY())) {
						mPressed = item;
						item.press();
						return true;
					}
				}
				return false;

			case InputEvent.ACTION_MOVE:
				if (mPressed != null) {
					mPressed.move(mPressed.isCollisionPoint(event.getX(), event.getY()));
					return true;
				}
				return false;

			case InputEvent.ACTION_UP:
				if (mPressed != null) {
					MenuItem item = mPressed;
					mPressed = null;
					item.release(item.isCollisionPoint(event.getX(), event.getY()));
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * Drops the current press without firing it.
	 */
	public void off() {
		if (mPressed != null) {
			mPressed.off();
			mPressed = null;
		}
	}

	private void layout() {
		if (mPositionType != POSITION_CENTER || mShapeType != 1 || getNodes().isEmpty()) {
			return;
		}
		ArrayList<SceneNode> items = new ArrayList<SceneNode>(getNodes());
		int width = mItemsOffsetX * (items.size() - 1);
		for (SceneNode node : items) {
			width += node.getWidth();
		}
		int height = getMenuHeight();
		float x = (Renderer.getWidth() - width) / 2 + mOffsetX;
		float y = (Renderer.getHeight() - height) / 2 + mOffsetY;
		for (SceneNode node : items) {
			node.setCoordsXY(x, y + (height - node.getHeight()) / 2);
			x += node.getWidth() + mItemsOffsetX;
		}
	}
}

package com.norletra.core;

import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Sprite;
import com.norletra.core.scene.Vector3d;

/**
 * A menu button made of nodes: normal, pressed (down), hovered and, optionally, disabled. The item
 * stands where its normal node stood; moving the item moves all of its nodes.
 */
public class MenuItem extends SceneNode {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_DOWN = 1;
	private static final int STATE_HOVER = 2;

	private SceneNode mNormal;
	private SceneNode mDown;
	private SceneNode mHover;
	private SceneNode mDisabled;
	private MenuHandler mHandler;
	private int mState;
	private boolean mEnabled;
	private boolean mHasBounds;
	private float mBoundsX, mBoundsY, mBoundsWidth, mBoundsHeight;

	public MenuItem(SceneNode normal, SceneNode down, SceneNode hover, MenuHandler handler) {
		super(new Vector3d(normal.getCoordsX(), normal.getCoordsY(), 0));
		mNormal = normal;
		mDown = down;
		mHover = hover;
		mHandler = handler;
		mState = STATE_NORMAL;
		mEnabled = true;
	}

	public void setNodeDisabled(Sprite disabled) {
		mDisabled = disabled;
	}

	public void enable() {
		mEnabled = true;
	}

	/**
	 * Shows the disabled node, if any; a disabled item takes no touch.
	 */
	public void disable() {
		mEnabled = false;
		mState = STATE_NORMAL;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * The touch area, relative to the item's position; without it the normal node's own test is
	 * used.
	 */
	public void setCollisionBounds(float x, float y, float width, float height) {
		mHasBounds = true;
		mBoundsX = x;
		mBoundsY = y;
		mBoundsWidth = width;
		mBoundsHeight = height;
	}

	public void setCoordsZ(int z) {
		mCoords.z = z;
	}

	@Override
	public void setCoordsXY(float coordsX, float coordsY) {
		super.setCoordsXY(coordsX, coordsY);
		for (SceneNode node : new SceneNode[] { mNormal, mDown, mHover, mDisabled }) {
			if (node != null) {
				node.setCoordsXY(coordsX, coordsY);
			}
		}
	}

	@Override
	public int getWidth() {
		return mNormal.getWidth();
	}

	@Override
	public int getHeight() {
		return mNormal.getHeight();
	}

	@Override
	public boolean isCollisionPoint(float x, float y) {
		if (mHasBounds) {
			float left = mCoords.x + mBoundsX;
			float top = mCoords.y + mBoundsY;
			return x >= left && x < left + mBoundsWidth && y >= top && y < top + mBoundsHeight;
		}
		return mNormal.isCollisionPoint(x, y);
	}

	void press() {
		mState = STATE_DOWN;
		mHandler.onDown();
	}

	void move(boolean over) {
		mState = over ? STATE_HOVER : STATE_NORMAL;
		mHandler.onMove();
	}

	/**
	 * Fires onUp only when released over the item.
	 */
	void release(boolean over) {
		mState = STATE_NORMAL;
		if (over) {
			mHandler.onUp();
		}
	}

	void off() {
		mState = STATE_NORMAL;
	}

	private SceneNode getCurrentNode() {
		if (!mEnabled && mDisabled != null) {
			return mDisabled;
		}
		if (mState == STATE_DOWN) {
			return mDown;
		}
		if (mState == STATE_HOVER) {
			return mHover;
		}
		return mNormal;
	}

	@Override
	public int onUpdate() {
		return getCurrentNode().update();
	}

	@Override
	public int onRender() {
		return getCurrentNode().render();
	}
}

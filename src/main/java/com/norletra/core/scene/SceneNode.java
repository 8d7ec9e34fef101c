package com.norletra.core.scene;

import java.util.ArrayList;

/**
 * Something placed on the screen that can be updated, drawn and changed by modifiers.
 * Position changes all go through setCoordsXY, so a subclass that overrides it follows every move.
 */
public class SceneNode {
	protected Vector3d mCoords;
	protected int mAlpha;
	protected boolean mDone;

	private boolean mVisible;
	private boolean mFinish;
	private ArrayList<Modifier> mModifiers;

	public SceneNode() {
		this(new Vector3d(0, 0, 0));
	}

	public SceneNode(Vector3d coords) {
		mCoords = new Vector3d(coords.x, coords.y, coords.z);
		mAlpha = 255;
		mDone = false;
		mVisible = true;
		mFinish = false;
		mModifiers = new ArrayList<Modifier>();
	}

	public Vector3d getCoords() {
		return mCoords;
	}

	public float getCoordsX() {
		return mCoords.x;
	}

	public float getCoordsY() {
		return mCoords.y;
	}

	public void setCoordsX(float coordsX) {
		setCoordsXY(coordsX, mCoords.y);
	}

	public void setCoordsY(float coordsY) {
		setCoordsXY(mCoords.x, coordsY);
	}

	public void setCoordsXY(float coordsX, float coordsY) {
		mCoords.x = coordsX;
		mCoords.y = coordsY;
	}

	public void updateCoordsXY(float coordsX, float coordsY) {
		setCoordsXY(mCoords.x + coordsX, mCoords.y + coordsY);
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void done() {
		mDone = true;
	}

	public void notDone() {
		mDone = false;
	}

	public boolean isDone() {
		return mDone;
	}

	/**
	 * A node that sets finish is dropped by its Scene on the next update.
	 */
	public void setFinish(boolean finish) {
		mFinish = finish;
	}

	public boolean isFinish() {
		return mFinish;
	}

	public void addModifier(Modifier modifier) {
		modifier.start();
		mModifiers.add(modifier);
	}

	public void removeModifier(Modifier modifier) {
		mModifiers.remove(modifier);
	}

	public boolean hasModifiers() {
		return !mModifiers.isEmpty();
	}

	public boolean isCollisionPoint(float x, float y) {
		return x >= mCoords.x && x < mCoords.x + getWidth() && y >= mCoords.y && y < mCoords.y + getHeight();
	}

	/**
	 * Runs the modifiers, then onUpdate(). The modifiers are run from a copy, so one may remove
	 * itself, or a listener may change the game state, while they run.
	 */
	public int update() {
		if (!mModifiers.isEmpty()) {
			for (Modifier modifier : new ArrayList<Modifier>(mModifiers)) {
				modifier.update(this);
			}
		}
		return onUpdate();
	}

	public int render() {
		if (mVisible) {
			return onRender();
		}
		return 0;
	}

	public int onUpdate() {
		return 0;
	}

	public int onRender() {
		return 0;
	}
}

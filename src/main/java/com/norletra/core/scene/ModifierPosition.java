/*
 * Each frame this blends the node's x and y between two stored points, using the eased part that
 * ModifierTimed passes in; z is kept but never applied.
 */
package com.norletra.core.scene;

/**
 * Moves a node from one position to another through setCoordsXY.
 */
public class ModifierPosition extends ModifierTimed {
	private Vector3d mFrom;
	private Vector3d mTo;

	public ModifierPosition(ModifierInterpolator.AnimationType type, Vector3d from, Vector3d to, long delay, long duration) {
		super(type, delay, duration);
		mFrom = new Vector3d(from.x, from.y, from.z);
		mTo = new Vector3d(to.x, to.y, to.z);
	}

	@Override
	void apply(SceneNode node, float part) {
		// At the end the target is set exactly, not blended, so the node lands on it without float
		// drift.
		if (part >= 1.0f) {
			node.setCoordsXY(mTo.x, mTo.y);
		} else {
			node.setCoordsXY(mFrom.x + (mTo.x - mFrom.x) * part, mFrom.y + (mTo.y - mFrom.y) * part);
		}
	}
}

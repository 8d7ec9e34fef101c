package com.norletra.core.scene;

/**
 * Fades a node from one alpha to another through setAlpha.
 */
public class ModifierAlpha extends ModifierTimed {
	private int mFrom;
	private int mTo;

	public ModifierAlpha(ModifierInterpolator.AnimationType type, int from, int to, long delay, long duration) {
		super(type, delay, duration);
		mFrom = from;
		mTo = to;
	}

	@Override
	void apply(SceneNode node, float part) {
		node.setAlpha(Math.round(mFrom + (mTo - mFrom) * part));
	}
}

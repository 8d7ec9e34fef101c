package com.norletra.core.scene;

/**
 * Told once when a modifier has reached its end.
 */
public interface ModifierListener {
	public void onFinish();
}

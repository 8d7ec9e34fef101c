package com.norletra.core.scene;

/**
 * Changes a scene node over time. SceneNode.addModifier calls start(), and every node update calls
 * update(node) until the modifier removes itself.
 */
public interface Modifier {
	public int start();

	public int stop();

	public int update(SceneNode node);
}

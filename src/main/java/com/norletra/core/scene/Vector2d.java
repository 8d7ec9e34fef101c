package com.norletra.core.scene;

/**
 * A point or offset in two dimensions.
 */
public class Vector2d {
	public float x;
	public float y;

	public Vector2d() {
	}

	public Vector2d(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

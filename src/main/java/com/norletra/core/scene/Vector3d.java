package com.norletra.core.scene;

/**
 * A position; z orders the drawing of menu items.
 */
public class Vector3d {
	public float x;
	public float y;
	public float z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}

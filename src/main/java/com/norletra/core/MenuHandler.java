package com.norletra.core;

/**
 * What a menu item does when it is pressed, moved over and released.
 */
public interface MenuHandler {
	public void onUp();

	public void onDown();

	public void onMove();
}

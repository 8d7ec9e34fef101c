/*
 * Plays the menu click sound when a menu touch is released; moves and presses stay silent.
 */
package com.norletra.eastereggs2;

import com.norletra.core.MenuHandler;

public class MenuHandlerFx implements MenuHandler
{

	public void onMove()
	{
	}

	public void onUp()
	{
		Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
	}

	public void onDown()
	{
	}

}

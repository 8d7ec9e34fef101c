/*
 * Callbacks for numbered game messages from a GameManager and save/load results.
 */
package com.norletra.eastereggs2;

public interface GameListener {
	public void notify(GameManager gm, int msgId);
		
	public void gameSavedSuccess();
	public void gameSavedFailed();
	public void gameLoadingSuccess();
	public void gameLoadingFailed();
}

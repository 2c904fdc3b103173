/*
 * Callback that receives each GameMessage the share service delivers.
 */
package com.lenovo.game;

/**
 * Game message listener
 */
public interface GameMessageListener {
	
	void onMessage(GameMessage message);
	
}

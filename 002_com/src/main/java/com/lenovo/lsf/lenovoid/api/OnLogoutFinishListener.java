/*
 * Callback with no arguments, invoked when a logout has finished.
 */
package com.lenovo.lsf.lenovoid.api;

public interface OnLogoutFinishListener {
	void onLogoutFinish();
}

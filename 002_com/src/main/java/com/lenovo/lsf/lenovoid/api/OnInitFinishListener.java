/*
 * Callback with no arguments, invoked when initialization has finished.
 */
package com.lenovo.lsf.lenovoid.api;

public interface OnInitFinishListener {
	void onInitFinish();
}

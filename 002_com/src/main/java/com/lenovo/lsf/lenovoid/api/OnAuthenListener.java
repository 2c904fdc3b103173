/*
 * Callback that an authentication step calls when its work is done.
 */
package com.lenovo.lsf.lenovoid.api;

/**
 * Result of a login, an ST request or a pop-up: hasError carries the outcome flag its caller
 * passes, data the ST, user name or message.
 */
public interface OnAuthenListener {
	void onFinished(boolean hasError, String data);
}

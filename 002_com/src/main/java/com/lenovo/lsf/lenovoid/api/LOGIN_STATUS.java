/*
 * Two values that say whether a user is logged in or not.
 */
package com.lenovo.lsf.lenovoid.api;

public enum LOGIN_STATUS {
	ONLINE, OFFLINE
}

/*
 * Holds a user id, read and written through the public field or through its accessors.
 */
package com.lenovo.lsf.lenovoid.api;

public class AccountInfo {
	public String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * One shared mutable instance; its fields stay null until login code fills them, and nothing here
 * clears them.
 */
package com.lenovo.pop.session;

/** The signed-in user, set after login for the ad and V-coin requests. */
public final class UserSession {
	private static final UserSession INSTANCE = new UserSession();

	public String userId;
	public String userName;
	public String st;

	private UserSession() {
	}

	public static UserSession getInstance() {
		return INSTANCE;
	}
}

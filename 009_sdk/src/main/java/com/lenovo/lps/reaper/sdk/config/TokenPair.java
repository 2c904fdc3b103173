/*
 * Holds two tokens that are always set together; set turns nulls into empty strings, while both
 * getters return null before the first set.
 */
package com.lenovo.lps.reaper.sdk.config;

final class TokenPair {
	private String first;
	private String second;
	
	public final String getFirst() {
		return first;
	}
	
	public final String getSecond() {
		return second;
	}
	
	public final void set(String first, String second) {
		this.first = first == null ? "" : first;
		this.second = second == null ? "" : second;
	}
}

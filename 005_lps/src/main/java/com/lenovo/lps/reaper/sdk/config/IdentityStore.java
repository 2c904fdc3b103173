/*
 * Holds a pair of strings. set stores a null as an empty string, but both getters return null
 * until set is first called.
 */
package com.lenovo.lps.reaper.sdk.config;

final class IdentityStore {
	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}
	
	public void set(String first,String second) {
		this.first= (first ==null ) ? "":first;
		this.second= (second ==null ) ? "":second;
	}
	private String first;
	private String second;

	public void clear() {
		
	}
}

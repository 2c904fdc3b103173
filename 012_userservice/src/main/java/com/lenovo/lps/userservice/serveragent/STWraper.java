/*
 * Immutable pair of a ticket's kind code and its raw text, both set once in the constructor.
 */
package com.lenovo.lps.userservice.serveragent;

/**
 * A ticket as found in the request: type 0 is lpsst, type 1 is lpsust.
 */
public class STWraper {
	/**
	 * Only 0 and 1 are described; the constructor accepts any int.
	 */
	private final int type;
	private final String value;

	public STWraper(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}

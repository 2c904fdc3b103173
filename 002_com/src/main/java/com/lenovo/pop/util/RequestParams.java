/*
 * A thin ordered map of string parameters.
 */
package com.lenovo.pop.util;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Request parameters in the order they are put; Serializable, as they are stored with the order.
 */
public class RequestParams implements Serializable {
	/**
	 * Fixed at 1 so stored copies still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	public final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		map.put(key, value);
	}

	public String get(String key) {
		return map.get(key);
	}
}

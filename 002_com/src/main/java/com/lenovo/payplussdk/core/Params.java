/*
 * An ordered map of request parameters with a chaining add.
 */
package com.lenovo.payplussdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters of the payment platform, kept in the order they are added.
 */
public class Params {
	public final Map<String, String> map = new LinkedHashMap<String, String>();

	public Params add(String key, String value) {
		// Adding an existing key replaces its value but keeps its first position.
		map.put(key, value);
		return this;
	}
}

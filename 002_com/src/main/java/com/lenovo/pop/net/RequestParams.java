package com.lenovo.pop.net;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters in the order they were put. */
public class RequestParams implements Serializable {
	public final Map<String, String> map = new LinkedHashMap<String, String>();

	public RequestParams put(String key, String value) {
		map.put(key, value);
		return this;
	}
}

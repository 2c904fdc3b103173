package com.lenovo.lps.push.zkconfigurer;

import java.io.Serializable;

/**
 * Value stored in a ZooKeeper node (Java-serialised), with its description.
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private String description;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

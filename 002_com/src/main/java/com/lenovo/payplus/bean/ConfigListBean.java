/*
 * An empty Serializable type; its fixed serialVersionUID keeps its serialized form stable.
 */
package com.lenovo.payplus.bean;

import java.io.Serializable;

/**
 * The app's cashier settings list of the init reply; the SDK reads none of it.
 */
public class ConfigListBean implements Serializable {
	private static final long serialVersionUID = 1L;
}

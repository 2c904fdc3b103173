/*
 * Holds a reply; bean must be cast to the manager's class and may be null.
 */
package com.lenovo.payplussdk.core;

/**
 * A platform reply: the raw body and the body bound to the requested bean class.
 */
public class Response {
	public String rawData;
	public Object bean;
}

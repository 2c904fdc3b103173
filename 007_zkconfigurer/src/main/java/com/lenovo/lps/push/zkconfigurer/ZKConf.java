/*
 * Declares an annotation holding a required path and an optional flag.
 */
package com.lenovo.lps.push.zkconfigurer;

public @interface ZKConf {
	String path();
	/**
	 * When omitted, autoUpdate reads as false.
	 */
	boolean autoUpdate() default false;
}

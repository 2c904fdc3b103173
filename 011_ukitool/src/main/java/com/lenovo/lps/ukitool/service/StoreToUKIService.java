/*
 * Single entry point that runs the store-to-UKI conversion and may throw any exception.
 */
package com.lenovo.lps.ukitool.service;

public interface StoreToUKIService {
	void startConvert() throws Exception;
}

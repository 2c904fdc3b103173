/*
 * Entry point that builds the store-to-UKI conversion service and starts it; any exception is
 * printed and the import ends.
 */
package com.lenovo.lps.ukitool;

import com.lenovo.lps.ukitool.service.StoreToUKIService;
import com.lenovo.lps.ukitool.service.StoreToUKIServiceImpl;

public class ImportStoreData {
	public static void startImportData() {
		StoreToUKIService service;
		try {
			service = new StoreToUKIServiceImpl();
			service.startConvert();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		startImportData();
	}
}

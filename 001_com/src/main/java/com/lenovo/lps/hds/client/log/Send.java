/*
 * Background thread that calls APILogger.send over and over while isOpen holds.
 */
package com.lenovo.lps.hds.client.log;

public class Send extends Thread{

	private boolean isOpen=true;

	public void run() {
		while(isOpen){
			APILogger.send();
		}
	}
	

}

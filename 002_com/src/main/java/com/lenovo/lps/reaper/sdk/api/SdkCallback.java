/*
 * Declares six abstract callbacks: query, handle and count each take a Level priority, and the two
 * setters receive a FileStorage and a FileHeader.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.storage.FileHeader;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.util.Level;

public abstract interface SdkCallback {
	public abstract void stop();

	public abstract AnalyticsEvent[] query(Level priority);

	public abstract boolean handle(int index, Level priority);

	public abstract int count(Level priority);

	public abstract void setResultListener(FileStorage storage);

	public abstract void setErrorListener(FileHeader header);
}

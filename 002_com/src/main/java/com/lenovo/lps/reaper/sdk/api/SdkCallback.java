package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.storage.FileHeader;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.util.Priority;

public abstract interface SdkCallback {
	public abstract void stop();

	public abstract Record[] query(Priority priority);

	public abstract boolean handle(int index, Priority priority);

	public abstract int count(Priority priority);

	public abstract void setResultListener(FileStorage storage);

	public abstract void setErrorListener(FileHeader header);
}

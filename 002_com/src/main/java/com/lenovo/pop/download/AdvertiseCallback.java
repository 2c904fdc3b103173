/*
 * Listener keyed by task id, so one callback can track many downloads.
 */
package com.lenovo.pop.download;

/** Told how each queued ad image download ended, by task id. */
public interface AdvertiseCallback {
	void onDownloadSucceeded(int taskId);

	void onDownloadFailed(int taskId);

	void onDownloadRetry(int taskId);
}

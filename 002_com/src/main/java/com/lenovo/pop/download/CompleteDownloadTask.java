/*
 * Handles one finished download on DownloadUtil's worker thread. It queries DownloadManager for
 * the broadcast's id, finds the matching DownloadTask in DownloadTaskRegistry and reports the
 * outcome through the downloader's AdvertiseCallback. Success calls onDownloadSucceeded. Any other
 * status removes the download, deletes the task's file and calls onDownloadFailed or
 * onDownloadRetry depending on failCount. Rows with no registered task are skipped, so only
 * downloads started through startDownload produce callbacks.
 */
package com.lenovo.pop.download;

import android.app.DownloadManager;
import android.database.Cursor;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.io.File;

final class CompleteDownloadTask implements Runnable {
	final long downloadId;
	final AndroidDownloader downloader;
	
	CompleteDownloadTask(AndroidDownloader downloader, long downloadId) {
		this.downloader = downloader;
		this.downloadId = downloadId;
	}

	@Override
	public void run() {
		try{
			DownloadManager.Query query = new DownloadManager.Query();
			// Filtering by this single id keeps the loop below to the rows for this download.
			query.setFilterById(new long[]{downloadId});
			Cursor cursor = downloader.downloadManager.query(query);
			if(cursor == null) return;
			LenovoLog.info("AndroidDownloader", new StringBuilder("completeDownload : count=")
					.append(cursor.getCount()).toString());
			while (cursor.moveToNext()) {			
				int fbid = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				
				DownloadTask task = DownloadTaskRegistry.getInstance().getTask(fbid);
				if(task == null){
					LenovoLog.info("AndroidDownloader", 
							new StringBuilder("completeDownload : Not service fbid : ").append(fbid).toString());
					continue;
				}
				
				int status = cursor
						.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				LenovoLog.info("AndroidDownloader", new StringBuilder("fbid=")
						.append(fbid).append(", status=").append(AndroidDownloader.statusName(status)).toString());
				String errorMsg = null;
				// Every status other than successful is treated as a failure, and its reason code
				// is converted to a name for the log.
				if (DownloadManager.STATUS_SUCCESSFUL == status) {
					downloader.listener.onDownloadSucceeded(fbid);
				}else {
					int err = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_REASON));
					errorMsg = AndroidDownloader.reasonName(err);				
				}				
				if(errorMsg != null){
					LenovoLog.info("AndroidDownloader", new StringBuilder("Download failed=")
							.append(errorMsg).toString());
					downloader.downloadManager.remove(downloadId);
					//清掉下载失败的文件
					File file = new File(task.filePath);
					file.delete();
					LenovoLog.info("AndroidDownloader", new StringBuilder("failCount=").append(task.failCount)
							.append(", downloadTimes=").append(20).toString());
					// The limit is 20: failCount 19 yields onDownloadRetry and 20 yields
					// onDownloadFailed. This class only reads failCount and never changes it.
					if(task.failCount >= 20){
						downloader.listener.onDownloadFailed(fbid);
					}else{
						downloader.listener.onDownloadRetry(fbid);
					}
				}
			}
			cursor.close();
		}catch (Exception e) {
			// Exceptions are logged and not rethrown, so a bad row ends only this job and does not
			// propagate into the executor.
			LenovoLog.error("AndroidDownloader", new StringBuilder("completeDownload error : ").append(e).toString());
		}
	}

}

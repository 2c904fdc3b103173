/*
 * Static helpers for the download code: a status lookup against DownloadManager, a free-space
 * check on external storage, and a lazily created single-thread executor. The executor runs
 * submitted jobs one at a time in submission order, so completion handling for different downloads
 * never overlaps.
 */
package com.lenovo.pop.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public final class DownloadUtil {

	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public static final String tempDir = Environment.getExternalStorageDirectory() + "/LSF_TMP/";
	private static ExecutorService executor;
	
	
	/**
	 * 查询文件是否下载和下载的状态
	 * @return[0]:STATUS_PENDING = 1
	 *     	   STATUS_RUNNING = 2
	             STATUS_PAUSED = 4
 	            STATUS_SUCCESSFUL = 8
				STATUS_FAILED = 16;
	 * [1] :downloadID
	 */
	public static int[] queryDownloadStatus(Context context, int fbid){
		// Scans every row of an unfiltered query and returns the status and id of the row whose id
		// equals fbid. If the cursor is null or no row matches, it returns {0, 0}, and 0 is none
		// of the status constants above.
		int[] bytesAndStatus = new int[]{0,0};
		
		DownloadManager.Query query = new DownloadManager.Query();
		
		Cursor c = null; 
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		c = downloadManager.query(query);
		if(c == null){
			return bytesAndStatus;
		}
		
		while(c.moveToNext()){
			int _fbid = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
			if(fbid == _fbid){
				bytesAndStatus[0] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				bytesAndStatus[1] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
				break;
			}
		}
		c.close();
		return bytesAndStatus;		
	}
	
	
	/**
	 * 获取可用的外部存储空间
	 */
	public static long getAvailableSpace() {
		// Available bytes are available blocks times block size; for example, 5,000 blocks of 4096
		// bytes give 20,480,000 bytes. Unmounted storage returns -1, which a caller comparing
		// against a minimum treats as too little space.
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			return (blocks * blockSize);
		} else {
			return -1;
		}
	}

	/**
	 * Synchronized so two concurrent first calls cannot create two executors. A task the executor
	 * rejects is logged and dropped rather than thrown to the caller.
	 */
	public static synchronized void execute(Runnable task){
		if(executor == null){
			executor = Executors.newSingleThreadExecutor();
		}
		 try {
			 executor.execute(task);
		} catch (Exception e) {
			LenovoLog.info("DownloadUtil.execute:", new StringBuilder("e=").append(e).toString());
		}
	}
}

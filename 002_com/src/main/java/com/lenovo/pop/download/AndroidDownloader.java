/*
 * Wraps Android's DownloadManager as a process-wide singleton that enqueues DownloadTask requests
 * and reacts to completion broadcasts. startDownload checks free space and any existing download
 * with the task's id, then enqueues a new request. It writes the system id back into the task and
 * records the task in DownloadTaskRegistry under that id. When ACTION_DOWNLOAD_COMPLETE arrives,
 * the receiver hands the id to a CompleteDownloadTask on DownloadUtil's single worker thread. That
 * task looks up the registered task and calls the AdvertiseCallback.
 */
package com.lenovo.pop.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.io.File;

@SuppressLint("NewApi")
public final class AndroidDownloader {

	private final Context appContext;
	/**
	 * Package-visible so CompleteDownloadTask can query and remove downloads through the same
	 * manager.
	 */
	DownloadManager downloadManager;
	private static volatile AndroidDownloader instance = null;
	/**
	 * Set only by the constructor, so the listener given on the first getInstance call is the one
	 * CompleteDownloadTask reports to.
	 */
	AdvertiseCallback listener = null;

	/**
	 * Broadcast receivers registered this way run on the main thread, so the cursor work is moved
	 * to DownloadUtil's executor instead of being done here.
	 */
	private BroadcastReceiver downloadReceiver = 
			new BroadcastReceiver() { 
		public void onReceive(Context context, Intent intent) 
		{ 
			String action = intent.getAction(); 
			LenovoLog.info("AndroidDownloader", new StringBuilder("downloadRecevier action=")
					.append(action).toString()); 
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { 
				// A missing extra yields -1, and such broadcasts are dropped by the check below.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1); 
				LenovoLog.info("AndroidDownloader", new StringBuilder("onReceive ACTION_DOWNLOAD_COMPLETE>>> id=")
						.append(downloadId).toString()); 

				if (downloadId!= -1) { 
					DownloadUtil.execute(new CompleteDownloadTask(
							AndroidDownloader.this, downloadId));
				} 
			} 

		} 
	};

	/**
	 * Synchronized lazy singleton: the first call's context and listener fix the instance, and
	 * arguments passed on later calls are ignored.
	 */
	public synchronized static AndroidDownloader getInstance(Context context, 
			AdvertiseCallback listener){
		if(instance == null){
			instance = new AndroidDownloader(context,listener);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	private AndroidDownloader(Context context,AdvertiseCallback listener){
		// Keeps the application context so the long-lived singleton and its receiver registration
		// do not hold the caller's Activity alive.
		appContext = context.getApplicationContext();
		this.listener = listener;
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE); 
		intentFilter.setPriority(1000); 
		appContext.registerReceiver(downloadReceiver, intentFilter);
		downloadManager = (DownloadManager)appContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Returns -2 when free external space is under 20 MB (1024*1024*20 = 20,971,520 bytes);
	 * unmounted storage reports -1 and so also returns -2. Otherwise it returns 0, including when
	 * a matching download is already in progress and when an exception is caught and logged.
	 */
	public int startDownload(DownloadTask downloadTask){
		try{
			if(DownloadUtil.getAvailableSpace() < 1024*1024*20){
				LenovoLog.info("AndroidDownloader", 
						"space in the filesystem is below 20MB availability. return.");
				return -2;
			}
			// If no download has the task's id, status stays 0, no branch below matches, and a
			// fresh request is built.
			int[] downloadStatus = DownloadUtil.queryDownloadStatus(
					appContext,  downloadTask.id);
			int status = downloadStatus[0];
			if(status == DownloadManager.STATUS_PENDING
					|| status == DownloadManager.STATUS_PAUSED
					|| status == DownloadManager.STATUS_RUNNING){
				return 0;
			}

			// A finished or failed download with the same id is removed first, so the new request
			// replaces it instead of leaving a stale entry.
			if(status == DownloadManager.STATUS_FAILED
					|| status == DownloadManager.STATUS_SUCCESSFUL){
				downloadManager.remove(downloadStatus[1]);
			}

			DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadTask.url));
			downloadRequest.setTitle(downloadTask.title);
			LenovoLog.info("AndroidDownloader", new StringBuilder("new request")
					.append(downloadTask.title).toString());
			// networkType 0 allows mobile and Wi-Fi, and 2 allows mobile only. Every other value,
			// for example 1, allows Wi-Fi only.
			if(downloadTask.networkType == 0){
				downloadRequest.setAllowedNetworkTypes(
						DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			}else if(downloadTask.networkType == 2){
				downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
			}else{
				downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			downloadRequest.setShowRunningNotification(false);
			downloadRequest.setVisibleInDownloadsUi(false);

			LenovoLog.info("AndroidDownloader", new StringBuilder("downloadRequest.downfullpath:").append(downloadTask.filePath).toString());
			// With a file name, the destination becomes external storage root / package name /
			// filePath. The directory is created first, and any old file at that path is deleted
			// so the new download does not collide with it. Without a name, no destination is set
			// on the request.
			if(!TextUtils.isEmpty(downloadTask.filePath)){
				File file_path = Environment.getExternalStorageDirectory();
				String filepath = file_path + File.separator + appContext.getPackageName() + File.separator;
				File dir = new File(filepath);

				if(!dir.exists()) {
					dir.mkdirs();
				}
				LenovoLog.info("AndroidDownloader", new StringBuilder("filepath")
						.append(filepath).toString());
				downloadRequest.setDestinationUri(
						Uri.parse("file://"+filepath + downloadTask.filePath));
				File destfile = new File(filepath + downloadTask.filePath);
				destfile.delete();
			}
			LenovoLog.info("AndroidDownloader", "1:");
			long id = downloadManager.enqueue(downloadRequest);
			LenovoLog.info("AndroidDownloader", "2:");
			// The long id is narrowed to int for the task and registry. CompleteDownloadTask reads
			// the id column as int, so both sides use the same key.
			downloadTask.id = (int)id ;
			LenovoLog.info("AndroidDownloader", "3:");
			DownloadTaskRegistry.getInstance().addTask((int)id,downloadTask);
			LenovoLog.info("AndroidDownloader", new StringBuilder("start download id=")
					.append(id).append(", filePath=").append(downloadTask.filePath).append(", title=")
					.append(downloadTask.title).toString());

		}catch(Exception e){
			LenovoLog.info("AndroidDownloader", new StringBuilder("eeeeeee:")
					.append(e.toString()).toString());
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Maps a status code to its constant name for logging. Any other value, such as the 0 that
	 * queryDownloadStatus returns when nothing matched, gives "STATUS_NOT_EXIST".
	 */
	static String statusName(int status){
		switch (status) {
		case DownloadManager.STATUS_FAILED:
			return "STATUS_FAILED";

		case DownloadManager.STATUS_PAUSED:
			return "STATUS_PAUSED";

		case DownloadManager.STATUS_PENDING:
			return "STATUS_PENDING";

		case DownloadManager.STATUS_RUNNING:
			return "STATUS_RUNNING";

		case DownloadManager.STATUS_SUCCESSFUL:
			return "STATUS_SUCCESSFUL";

		default:
			return "STATUS_NOT_EXIST";
		}
	}

	/**
	 * Maps a failure reason to its constant name. Other codes, such as HTTP status codes that
	 * DownloadManager reports as reasons, come back as "ERROR_" plus the number; for example, 404
	 * gives "ERROR_404".
	 */
	static String reasonName(int reason){
		if(DownloadManager.ERROR_CANNOT_RESUME == reason){
			return "ERROR_CANNOT_RESUME";
		}else if(DownloadManager.ERROR_DEVICE_NOT_FOUND == reason){
			return "ERROR_DEVICE_NOT_FOUND";
		}else if(DownloadManager.ERROR_FILE_ALREADY_EXISTS == reason){
			return "ERROR_FILE_ALREADY_EXISTS";
		}else if(DownloadManager.ERROR_FILE_ERROR == reason){
			return "ERROR_FILE_ERROR";
		}else if(DownloadManager.ERROR_HTTP_DATA_ERROR == reason){
			return "ERROR_HTTP_DATA_ERROR";
		}else if(DownloadManager.ERROR_INSUFFICIENT_SPACE == reason){
			return "ERROR_INSUFFICIENT_SPACE";
		}else if(DownloadManager.ERROR_TOO_MANY_REDIRECTS == reason){
			return "ERROR_TOO_MANY_REDIRECTS";
		}else if(DownloadManager.ERROR_UNHANDLED_HTTP_CODE == reason){
			return "ERROR_UNHANDLED_HTTP_CODE";
		}else if(DownloadManager.ERROR_UNKNOWN == reason){
			return "ERROR_UNKNOWN";
		}
		return "ERROR_" + reason;
	}
}

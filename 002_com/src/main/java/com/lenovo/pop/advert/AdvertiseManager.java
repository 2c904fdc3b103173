/*
 * A singleton that fetches ad metadata, merges it into the cached list and downloads the images
 * the ads need. fetchAdvertise checks the network. Then, on a new thread, it loads the cached
 * list, fetches the server list, merges the ids named in adIds, and starts image downloads for ads
 * 1, 2, 5, 6 and 7 when they are present. Download results come back through the AdvertiseCallback
 * methods: a success marks the cached ad dismissed, and each of the three outcomes removes the
 * task from DownloadTaskRegistry. onDownloadSucceeded reads the context field that fetchAdvertise
 * sets.
 */
package com.lenovo.pop.advert;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.download.AdvertiseCallback;
import com.lenovo.pop.download.AndroidDownloader;
import com.lenovo.pop.download.DownloadTask;
import com.lenovo.pop.download.DownloadTaskRegistry;
import com.lenovo.pop.session.UserSession;
import com.lenovo.pop.http.ResponseParser;

import java.io.File;
import java.util.List;

public final class AdvertiseManager implements AdvertiseCallback {
	/**
	 * Built once at class load from the external storage root; the constructor creates this
	 * directory if it is absent.
	 */
	public static final String splashDir = Environment
			.getExternalStorageDirectory() + File.separator + "lenovogamesdk"
			+ File.separator + "splash" + File.separator;
	private static AdvertiseManager instance = null;
	public Context context;

	private AdvertiseManager() {
		File dir = new File(splashDir);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Synchronized lazy creation, so the splash directory check runs once, on the first call.
	 */
	public static synchronized AdvertiseManager getInstance() {
		if (instance == null)
			instance = new AdvertiseManager();
		return instance;
	}

	public final void downloadPhoto(Context context, DownloadTask queueItem) {
		AndroidDownloader.getInstance(context, this).startDownload(queueItem);
	}

	@Override
	public final void onDownloadSucceeded(int taskId) {
		// task.tag holds the ad id that fetchAdvertise gave the task, for example "2".
		final DownloadTask task = DownloadTaskRegistry.getInstance().getTask(
				taskId);
		if (task != null) {
			final AdvertiseList richTextList = AdvertiseCache
					.get123List(this.context);
			// With no cached list nothing is saved; if the ad is gone, the unchanged list is still
			// written back.
			if (richTextList != null) {
				final AdInfo ad = richTextList.findById(task.tag);
				if (ad != null) {
					ad.dismissed = true;
					// Replacing an entry with itself still moves it to the end of the list.
					richTextList.replaceById(task.tag, ad);
				}
				AdvertiseCache.save123List(this.context, richTextList);
			}
		}
		// Runs whether or not the task was found in the registry.
		DownloadTaskRegistry.getInstance().removeTask(taskId);
	}

	@Override
	public final void onDownloadFailed(int taskId) {
		// The task is only removed from the registry; nothing is requeued here.
		DownloadTaskRegistry.getInstance().removeTask(taskId);
	}

	@Override
	public final void onDownloadRetry(int taskId) {
		// A retry notice is handled like a failure: the task is removed from the registry.
		DownloadTaskRegistry.getInstance().removeTask(taskId);
	}

	public final void fetchAdvertise(final Context context,
			final String username, final String adIds, final String randoms,
			final OnAuthenListener listener) {
		// Kept for onDownloadSucceeded, which reads it when the downloader reports back.
		this.context = context;
		// When offline, the listener gets false at once and no thread starts.
		if (!DigestUtil.isNetworkAvailable(context)) {
			LenovoLog.debugTagged("advsertise", "网络连接失败=");
			if (listener != null) {
				listener.onFinished(false, "网络连接失败");
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					LenovoLog.debugTagged("advsertise", "adv manger ! getAdvertiseInfo="
							+ adIds);

					AdvertiseList localList = AdvertiseCache
							.get123List(context);
					AdvertiseList serverList = AdvertiseApi.getAdvertiseInfo(
							context, username, adIds,
							UserSession.getInstance().userId, randoms);
					// oldlist is the list that images are downloaded from: the cached list, the
					// server list when nothing was cached, or null after an empty server reply.
					AdvertiseList oldlist = localList;
					if (serverList != null) {
						LenovoLog.debugTagged("advsertise", "1=1");
						if (serverList.adList.size() > 0) {
							if (localList == null) {
								LenovoLog.debugTagged("advsertise", "2=1");
								AdvertiseCache.save123List(context, serverList);
								oldlist = serverList;
							} else {
								LenovoLog.debugTagged("advsertise", "adid=" + adIds);
								// adIds is matched with contains, so a value such as "12" runs the
								// merges for both "1" and "2"; merges run in the order 2, 5, 1, 6,
								// 7.
								if (adIds.contains("2")) {
									// Merges change oldlist, which is the cached list object, in
									// place, so the downloads below see the merged entries.
									mergeAdvertise(context, "2", oldlist,
											serverList);
								}
								if (adIds.contains("5")) {
									mergeAdvertise(context, "5", oldlist,
											serverList);
								}
								if (adIds.contains("1")) {
									mergeAdvertise(context, "1", oldlist,
											serverList);
								}
								if (adIds.contains("6")) {
									mergeAdvertise(context, "6", oldlist,
											serverList);
								}
								if (adIds.contains("7")) {
									mergeAdvertise(context, "7", oldlist,
											serverList);
								}
							}
						} else {
							// An empty server list overwrites the cache and skips all downloads.
							LenovoLog.debugTagged("advsertise", "3=1");
							AdvertiseCache.save123List(context, serverList);
							oldlist = null;
						}
					}
					// When the server returned null, the cached list is still used to start
					// downloads.
					if (oldlist != null) {
						LenovoLog.debugTagged("advsertise", "oldlist.adlist.size()="
								+ oldlist.adList.size());
						// Single-image ads 1, 2 and 6 save to "<id>.png"; the tag carries the id
						// back to onDownloadSucceeded.
						AdInfo info = oldlist.findById("1");
						if ((info != null)
								&& (!TextUtils.isEmpty(info.imageUrl))) {
							DownloadTask task = new DownloadTask();
							task.tag = "1";
							task.url = info.imageUrl;
							task.filePath = "1.png";
							downloadPhoto(context, task);
							LenovoLog.debugTagged("advsertise", "start download splash photo");
						}
						AdInfo flexibleitem = oldlist.findById("2");
						LenovoLog.debugTagged("advsertise", "flexibleitem="
								+ flexibleitem);

						// flexibleitem may be null here; the empty catch keeps this log line from
						// ending the thread.
						try {
							LenovoLog.debugTagged("advsertise", "flexibleitem.getImageUrl()="
									+ flexibleitem.imageUrl);
						} catch (Exception e) {
						}
						if ((flexibleitem != null)
								&& (!TextUtils
										.isEmpty(flexibleitem.imageUrl))) {
							DownloadTask task = new DownloadTask();
							task.tag = "2";
							task.url = flexibleitem.imageUrl;
							task.filePath = "2.png";
							downloadPhoto(context, task);
							LenovoLog.debugTagged("advsertise", "start download login success photo");
						}
						AdInfo quitNineItem = oldlist.findById("5");
						LenovoLog.debugTagged("advsertise", "quitNineitem="
								+ quitNineItem);
						if ((quitNineItem != null)
								&& (!TextUtils.isEmpty(quitNineItem.appListJson))) {
							// Each app icon in the parsed list saves to "5_<index>.png"; for
							// example, the third icon goes to 5_2.png.
							List<AppInfo> apps = ResponseParser
									.parseAppInfoList(quitNineItem.appListJson);
							for (int i = 0; i < apps.size(); i++) {
								DownloadTask task = new DownloadTask();
								task.tag = "5";
								task.url = apps.get(i).iconAddr;
								task.filePath = ("5_" + i + ".png");
								downloadPhoto(context, task);
								LenovoLog.debugTagged("advsertise", "start download quito nine photo"
										+ "+" + task.url);
							}
						}
						AdInfo single6item = oldlist.findById("6");
						LenovoLog.debugTagged("advsertise", "single6item="
								+ single6item);
						if ((single6item != null)
								&& (!TextUtils.isEmpty(single6item.imageUrl))) {
							DownloadTask task = new DownloadTask();
							task.tag = "6";
							task.url = single6item.imageUrl;
							task.filePath = "6.png";
							downloadPhoto(context, task);
							LenovoLog.debugTagged("advsertise", "start download ADVERTISE_SINGLE_SIX "
									+ " photo");
						}
						AdInfo quitsinglenineitem = oldlist.findById("7");
						LenovoLog.debugTagged("advsertise", "quitSingleNineitem="
								+ quitsinglenineitem);
						if ((quitsinglenineitem != null)
								&& (!TextUtils
										.isEmpty(quitsinglenineitem.appListJson))) {
							// This follows the same per-icon naming as ad 5, using the prefix
							// "7_", for example 7_0.png for the first icon.
							List<AppInfo> apps = ResponseParser
									.parseAppInfoList(quitsinglenineitem.appListJson);
							for (int i = 0; i < apps.size(); i++) {
								DownloadTask task = new DownloadTask();
								task.tag = "7";
								task.url = apps.get(i).iconAddr;
								task.filePath = ("7_" + i + ".png");
								downloadPhoto(context, task);
								LenovoLog.debugTagged("advsertise", "start download quito nine photo"
										+ "+" + task.url);
							}
						}
					}

					// Reports true whatever the fetch returned and whether or not any merge
					// changed the cache.
					if (listener != null) {
						listener.onFinished(true, "");
					}
				}

				// Decides for one id whether the cached entry is replaced, added or removed, and
				// saves the list after each change.
				private void mergeAdvertise(Context context,
						String advertiseType, AdvertiseList localList,
						AdvertiseList serverList) {
					AdInfo localDataItem = localList.findById(advertiseType);
					AdInfo serverDataItem = serverList.findById(advertiseType);
					if ((localDataItem != null) && (serverDataItem != null)) {
						// A missing or different md5 replaces the entry outright; the priority and
						// style checks run only when the md5 values match ignoring case.
						if ((localDataItem.md5 == null)
								|| (serverDataItem.md5 == null)
								|| (localDataItem.md5.compareToIgnoreCase(serverDataItem.md5) != 0)) {
							LenovoLog.debugTagged("advsertise", "0=6");

							localList.replaceById(advertiseType,
									serverDataItem);
							AdvertiseCache.save123List(context, localList);
							return;
						}
						// advertiseType is always a string literal passed from run, and equal
						// literals are the same object, so this identity check sends only type "2"
						// to the style branch.
						if (advertiseType != "2") {
							// Replaces when either priority is missing or the server's is
							// numerically higher; for example, local "3" and server "5" replaces,
							// while an equal or lower value keeps the cache. A non-numeric
							// priority throws NumberFormatException.
							if ((localDataItem.priority == null)
									|| (serverDataItem.priority == null)
									|| (Integer.valueOf(localDataItem.priority)
											.intValue() < Integer
											.valueOf(serverDataItem.priority)
											.intValue())) {
								LenovoLog.debugTagged("advsertise", "0=2");

								// Makes ten removal calls, for names 5_0 to 5_9, whatever non-"2"
								// type is being merged.
								for (int i = 0; i < 10; i++) {
									PopWindowApi.rmOldFile(context, "5_"
											+ String.valueOf(i));
								}
								localList.replaceById(advertiseType,
										serverDataItem);
								AdvertiseCache.save123List(context, localList);
							} else {
								LenovoLog.debugTagged("advsertise", "0=1");
								return;
							}
						} else if (localDataItem.style != serverDataItem.style) {
							// For type "2", a differing style replaces the entry before priority
							// is considered.
							LenovoLog.debugTagged("advsertise", "0=3");
							localList.replaceById(advertiseType,
									serverDataItem);
							AdvertiseCache.save123List(context, localList);
						} else if ((localDataItem.priority == null)
								|| (serverDataItem.priority == null) || (Integer
									.valueOf(localDataItem.priority).intValue() < Integer
									.valueOf(serverDataItem.priority)
									.intValue())) {

							LenovoLog.debugTagged("advsertise", "0=5");
							// Removes the stored file named "2" before taking the higher-priority
							// server entry.
							PopWindowApi.rmOldFile(context, "2");
							localList.replaceById(advertiseType,
									serverDataItem);
							AdvertiseCache.save123List(context, localList);
						} else {
							LenovoLog.debugTagged("advsertise", "0=4");
							return;
						}

					} else if ((localDataItem == null) && (serverDataItem != null)) {
						// The id is new on the server, so it is appended to the cached list.
						LenovoLog.debugTagged("advsertise", "0=7");
						if ((localList.adList != null)
								&& (serverDataItem != null))
							localList.adList.add(serverDataItem);
						AdvertiseCache.save123List(context, localList);
					} else if (serverDataItem == null) {
						// The id is absent on the server, so it is removed from the cache; when
						// both lists lack it, the list is unchanged but still saved.
						LenovoLog.debugTagged("advsertise", "0=8");
						localList.removeById(advertiseType);
						AdvertiseCache.save123List(context, localList);
					}
				}
			}.start();
		}
	}
}

package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lenovo.lps.reaper.sdk.analytics.ReportStats;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.message.MessageManager;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.task.AbstractReaperHttpRequestTask;
import com.lenovo.lps.reaper.sdk.task.DeviceIdSyncWithServerTask;
import com.lenovo.lps.reaper.sdk.task.ReadAssignedDeviceIdTask;
import com.lenovo.lps.reaper.sdk.task.ReaperHttpRequestTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;
import com.lenovo.lps.reaper.sdk.task.UpgradeDispatchTask;

/**
 * The SDK's start-up hub: builds the configuration, the event store, the task factory with its
 * reporter, registers the network receiver, and queues the reading of an assigned device id and
 * the upload of events left in older data files; TrackerCore.initialize runs it once.
 */
final class SdkContext {

	private static SdkContext instance = new SdkContext();

	static SdkContext getInstance() {
		return instance;
	}

	/**
	 * Hands out the device-id sync with the server when the network comes up without an id.
	 */
	final DeviceIdRequester deviceIdRequester = new DeviceIdRequester();

	private DbManager dbManager;
	private TaskFactory taskFactory;

	private SdkContext() {
	}

	void init(Context context) {
		ConfigManager.getInstance().init(context);
		ServerConfigStorage.getInstance().init(context);
		ReaperHttpRequestTask.setContext(context);
		AbstractReaperHttpRequestTask.setContext(context);
		MessageManager.getInstance().init(context);

		dbManager = new DbManager(context);
		dbManager.open();
		ReportStats.getInstance().setDao(dbManager.getAnalysisDao());

		ReportManager reporter = new ReportManager();
		reporter.setHandler(new EventReportHandler());
		taskFactory = new TaskFactory();
		taskFactory.setCache(dbManager);
		taskFactory.setReporter(reporter);

		NetworkState.refresh(context);
		context.registerReceiver(new NetworkReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK, new ReadAssignedDeviceIdTask());
		TaskHandler.getInstance().submit(TaskHandler.REPORT_TASK, new UpgradeDispatchTask(context));
	}

	DbManager getDbManager() {
		return dbManager;
	}

	TaskFactory getTaskFactory() {
		return taskFactory;
	}

	static final class DeviceIdRequester {
		Runnable createRequestTask() {
			return new DeviceIdSyncWithServerTask();
		}
	}
}

/*
 * Holds the server-pushed SDK configuration as a fixed list of ConfigItem objects and answers the
 * tracker's questions about it. init registers the items, resets them and replays the key/value
 * pairs stored in the "reaper" preferences, then loads the stored app-level JSON and both update
 * timestamps. saveConfig later replaces those pairs from a downloaded JSON array. applyConfig
 * routes every key to the first item that claims it, and the expiry checks compare the saved
 * timestamps with the configured intervals in minutes to decide when a refresh is due. init must
 * run first, because the save methods read the context it stores.
 */
package com.lenovo.lps.reaper.sdk.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.AddSessionIntervalConfig;
import com.lenovo.lps.reaper.sdk.config2.AdditionLogItemConfig;
import com.lenovo.lps.reaper.sdk.config2.AppUpdateIntervalConfig;
import com.lenovo.lps.reaper.sdk.config2.CompressConfig;
import com.lenovo.lps.reaper.sdk.config2.ConfigItem;
import com.lenovo.lps.reaper.sdk.config2.DispatchConfig;
import com.lenovo.lps.reaper.sdk.config2.EventNotSendConfig;
import com.lenovo.lps.reaper.sdk.config2.EventPriorityConfig;
import com.lenovo.lps.reaper.sdk.config2.HttpTimeoutConfig;
import com.lenovo.lps.reaper.sdk.config2.MsgConfig;
import com.lenovo.lps.reaper.sdk.config2.SdkEnabledConfig;
import com.lenovo.lps.reaper.sdk.config2.UpdateIntervalConfig;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigStorage {
	private static final String LOG_TAG = "ServerConfigStorage";

	private static final ServerConfigStorage instance = new ServerConfigStorage();

	private Context context;
	/**
	 * Ordered list of ConfigItem instances filled by init; the order decides which item wins when
	 * several match a key.
	 */
	private ArrayList storages = new ArrayList();

	private CompressConfig eventConfig = new CompressConfig();

	private SdkEnabledConfig validityChecker = new SdkEnabledConfig();

	private DispatchConfig queueConfig = new DispatchConfig();

	private HttpTimeoutConfig delayConfig = new HttpTimeoutConfig();

	private UpdateIntervalConfig sessionTimeout = new UpdateIntervalConfig();

	private AppUpdateIntervalConfig appSessionTimeout = new AppUpdateIntervalConfig();

	private EventPriorityConfig eventRouter = new EventPriorityConfig();

	private EventNotSendConfig samplingConfig = new EventNotSendConfig();

	private AdditionLogItemConfig appConfigState = new AdditionLogItemConfig();

	private MsgConfig appTimestampConfig = new MsgConfig();

	private AddSessionIntervalConfig configLimit = new AddSessionIntervalConfig();

	/**
	 * When set through setEnabled, both expiry checks report expired whatever the timestamps are.
	 */
	private boolean enabled;

	private long configTimestamp;
	private long appConfigTimestamp;
	/**
	 * Free-form app configuration that stays null until loaded from preferences or saved;
	 * getAppConfigValue returns null while it is absent.
	 */
	private JSONObject appConfig;

	private ServerConfigStorage() {
	}

	public static ServerConfigStorage getInstance() {
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		storages.add(eventConfig);
		storages.add(validityChecker);
		storages.add(queueConfig);
		storages.add(delayConfig);
		storages.add(sessionTimeout);
		storages.add(appSessionTimeout);
		storages.add(eventRouter);
		storages.add(samplingConfig);
		storages.add(appConfigState);
		storages.add(appTimestampConfig);
		storages.add(configLimit);

		// Items are reset before stored values are replayed, so keys missing from preferences keep
		// their defaults.
		reset();

		try {
			Logger2.info(LOG_TAG, "Loading Configuration From Preferences...");
			Map<String, ?> configs = this.context
					.getSharedPreferences("reaper", Context.MODE_PRIVATE)
					.getAll();
			for (Map.Entry<String, ?> cfg : configs.entrySet()) {
				// Stored values go through the same path as freshly downloaded ones.
				this.applyConfig(cfg.getKey(), cfg.getValue().toString());
			}
			// A missing timestamp defaults to 0, so isSessionExpired reports expired until the
			// first save.
			setConfigTimestamp(this.context.getSharedPreferences("ConfigUpdate",
					Context.MODE_PRIVATE).getLong("LastUpdateTimestamp", 0));

		} catch (Exception e) {
			Log.e(LOG_TAG,
					"load config from preferences error. " + e.getMessage());
		}
		try {
			Logger2.info(LOG_TAG,
					"Loading App Configuration From Preferences...");

			String data = this.context.getSharedPreferences("ReaperAppConfig",
					Context.MODE_PRIVATE).getString("data", null);
			// Absent app data leaves appConfig unchanged; malformed JSON throws, and the catch
			// below logs it.
			if (data != null)
				appConfig = new JSONObject(data);
			setAppConfigTimestamp(this.context.getSharedPreferences(
					"ConfigUpdate", Context.MODE_PRIVATE).getLong(
					"AppLastUpdateTimestamp", 0));

		} catch (Exception e) {
			Log.e(LOG_TAG,
					"load app config from preferences error. " + e.getMessage());
		}

	}

	private void applyConfig(String id, String value) {
		// Comma-separated values are fed one at a time, so "a,b" calls update(id, "a") and then
		// update(id, "b"); a key that no item matches is ignored.
		String[] vals = value.split(",");
		Iterator it = storages.iterator();
		while (it.hasNext()) {
			ConfigItem storage = (ConfigItem) it.next();
			if (storage.matches(id)) {
				for (String val : vals) {
					storage.update(id, val);
				}
				return;
			}
		}
	}

	public final boolean isSessionExpired() {
		if (enabled) {
			return true;
		}

		// Counts elapsed whole minutes since the last config save. With a 60-minute interval, a
		// save 90 minutes ago gives 90 and reports expired, while 30 minutes does not. A negative
		// result, from a timestamp in the future, also counts as expired.
		long timeUsed = (System.currentTimeMillis() - configTimestamp) / 1000
				/ 60;
		boolean isSessionExpired = 0 <= timeUsed
				&& timeUsed < sessionTimeout.getUpdateInterval() ? false : true;
		return isSessionExpired;
	}

	public final boolean isAppSessionExpired() {
		if (enabled) {
			return true;
		}

		// Uses the same minute arithmetic as isSessionExpired, against the app config timestamp
		// and its own interval.
		long timeAppUsed = (System.currentTimeMillis() - appConfigTimestamp)
				/ 1000 / 60;
		boolean isAppSessionExpired = 0 <= timeAppUsed
				&& timeAppUsed < appSessionTimeout.getInterval() ? false : true;

		return isAppSessionExpired;
	}

	public final synchronized void saveConfig(JSONArray jsoncfgs) {
		// Items are reset and the preference file cleared, so keys absent from the new array fall
		// back to defaults instead of keeping old values.
		reset();
		SharedPreferences sp = context.getSharedPreferences("reaper",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();

		int length = jsoncfgs.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsoncfgs.getJSONObject(i);
				String key = "", value;

				Iterator keys = obj.keys();
				while (keys.hasNext()) {
					// The loop leaves key at the last key the iterator yields, so each element is
					// read as a single-key object.
					key = keys.next().toString();
				}

				value = obj.getString(key);
				editor.putString(key, value);
				instance.applyConfig(key, value);
			} catch (JSONException e) {
				Logger2.error(LOG_TAG, e.getMessage());
			}
		}
		editor.commit();

		SharedPreferences sp2 = context.getSharedPreferences("ConfigUpdate",
				Context.MODE_PRIVATE);
		// The save time is stored both in preferences and in memory, so the expiry checks count
		// from now.
		sp2.edit()
				.putLong("LastUpdateTimestamp", System.currentTimeMillis())
				.commit();

		setConfigTimestamp(System.currentTimeMillis());
	}

	public final synchronized void saveAppConfig(JSONObject jsoncfg) {
		// Kept in memory and stored as its JSON string; the app timestamp is updated separately
		// through saveAppConfigTimestamp.
		appConfig = jsoncfg;
		SharedPreferences sp = context.getSharedPreferences("ReaperAppConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", jsoncfg.toString());
		editor.commit();

	}

	public final Object getAppConfigValue(String key) {
		if (appConfig == null)
			return null;

		try {
			// JSONObject.get throws for a missing key; that exception is logged and turned into
			// null.
			return appConfig.get(key);
		} catch (JSONException e) {
			Logger2.error(LOG_TAG, "get app online configuration exception", e);
			return null;
		}
	}

	public final long getConfigTimestamp() {
		return configTimestamp;
	}

	public final void saveAppConfigTimestamp() {
		SharedPreferences sp2 = context.getSharedPreferences("ConfigUpdate",
				Context.MODE_PRIVATE);
		sp2.edit()
				.putLong("AppLastUpdateTimestamp", System.currentTimeMillis())
				.commit();
		setAppConfigTimestamp(System.currentTimeMillis());
	}

	public final void setEnabled(boolean flag) {
		this.enabled = flag;
	}

	public final boolean isConfigValid() {
		return validityChecker.getSdkEnabled();
	}

	public final int getDelay() {
		return delayConfig.getTimeoutMillis();
	}

	public final boolean isQueueEnabled(Level queue) {
		return queueConfig.isDispatchAllowed(queue);
	}

	public final int getQueueLimit(Level queue) {
		return queueConfig.getDispatchCount(queue);
	}

	public final boolean isEventAllowed(int eventCode) {
		return eventConfig.shouldCompress(eventCode);
	}

	public final boolean isSampled(String type, String id, double d) {
		return samplingConfig.shouldSend(type, id, d);
	}

	public final Level getEventQueue(String type, String id) {
		return eventRouter.getPriority(type, id);
	}

	public final boolean isAppConfigValid() {
		return appConfigState.getEnabled();
	}

	public final long getAppTimestamp() {
		return appTimestampConfig.getMsgNeedElapsed();
	}

	public final boolean isAppEnabled() {
		return appTimestampConfig.getMsgEnable();
	}

	public final int getLimit() {
		return configLimit.getInterval();
	}

	/**
	 * Restores every registered item to its own defaults; runs before loading and before each
	 * save.
	 */
	private void reset() {
		Logger2.info(LOG_TAG, "ServerConfigStorage is Reset");

		Iterator it = storages.iterator();
		while (it.hasNext()) {
			ConfigItem storage = (ConfigItem) it.next();
			storage.reset();
		}
	}

	private void setConfigTimestamp(long timestamp) {
		Logger2.info(LOG_TAG, "Timestamp is set: " + timestamp);
		this.configTimestamp = timestamp;
	}

	private void setAppConfigTimestamp(long timestamp) {
		Logger2.info(LOG_TAG, "Timestamp is set: " + timestamp);
		this.appConfigTimestamp = timestamp;
	}

}

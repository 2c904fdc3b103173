/*
 * Keeps the server-pushed SDK settings in memory and in SharedPreferences, and tracks when
 * settings, app config and app-data collection were last refreshed. init must run first: it stores
 * the context, registers the ConfigItems in a fixed order, resets them to defaults, then replays
 * saved entries and timestamps. saveServerConfig sends each server key/value through
 * applyConfigEntry to the first item that accepts the key. saveAppConfig keeps a free-form JSON
 * object that getAppConfigValue reads. Most getters delegate to one registered item, and the
 * timeout checks compare stored timestamps against an item's interval.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.model.RecordKey;
import com.lenovo.lps.reaper.sdk.util.LogLevel;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 保存服务器返回的设定值. <br/>
 * 以上设置默认为上次更新的状态 <br/>
 * 
 * <br/>
 * 
 */
public final class ServerConfigStorage {

	private static final String logTag = ServerConfigStorage.class
			.getSimpleName();

	/** 保存配置信息的sharedpreference的名称. */
	private static final String PREFERENCES_NAME = "reaper";

	/** 保存配置更新信息的sharedpreference的名称. */
	private static final String UPDATE_INDICATION_PREFERENCES_NAME = "ConfigUpdate";

	/** sharedpreference 中保存上一次配置更新时间戳的key. */
	private static final String LAST_UPDATE_TIME_KEY = "LastUpdateTimestamp";

	/** sharedpreference 中保存上一次App配置更新时间戳的key. */
	private static final String APP_LAST_UPDATE_TIME_KEY = "AppLastUpdateTimestamp";

	/** sharedpreference 中保存上一次获取应用安装列表时间戳的key. */
	private static final String INSTALLED_APP_LAST_UPDATE_TIME_KEY = "TrackInstalledAppTime";

	/** sharedpreference 中保存上一次获取应用使用情况时间戳的key. */
	private static final String APP_USAGE_LAST_UPDATE_TIME_KEY = "TrackAppUsageTime";

	/** 保存线上返回的应用配置的sharedpreference的名称. */
	private static final String APP_PREFERENCES_NAME = "ReaperAppConfig";

	/** sharedpreference 中保存应用更新配置的key. */
	private static final String APP_UPDATE_KEY = "data";

	/** 应用上下文. */
	private Context context;

	/**
	 * Created eagerly when the class loads; all callers share this one object and its mutable
	 * fields.
	 */
	private static ServerConfigStorage instance = new ServerConfigStorage();

	/** 上一次配置更新的时间戳. */
	private long lastUpdateTimestamp;

	/** 上一次App配置更新的时间戳. */
	private long appLastUpdateTimestamp;

	/** 上一次获取设备应用列表的时间戳. */
	private long trackInstalledAppTime;

	/** 上一次获取用户应用启动信息的时间戳. */
	private long trackAppUsageTime;

	/** 是否强制更新配置. */
	private boolean forceUpdate;

	/** 其他应用数据文件的保存路径. */
	private String dataFilePath;

	/** 在线配置应用. */
	private JSONObject appConfigJson;

	/**
	 * 保存配置项的list.
	 */
	private List<ConfigItem> configItems = new ArrayList<ConfigItem>();

	/** 日志压缩版本配置. */
	private CompressConfig otherConfig = new CompressConfig();

	/** sdk是否开启. */
	private SdkEnableConfig sdkEnableConfig = new SdkEnableConfig();

	/** 是否放发送信息到服务器以及当每个level的信息达到某一值时才发送. */
	private DispatchConfig serverConfigSource = new DispatchConfig();

	/** http连接超时时长. */
	private HttpTimeoutConfig configIntConfig = new HttpTimeoutConfig();

	/** 更新间隔的时长. */
	private UpdateIntervalConfig updateIntervalConfig = new UpdateIntervalConfig();

	/** App配置更新间隔的配置项. */
	private AppUpdateConfig appUsageConfig = new AppUpdateConfig();

	/** 事件优先级配置. */
	private EventPriorityConfig installedAppConfig = new EventPriorityConfig();

	/** 事件发送门限配置. */
	private EventNotSendConfig appInfoConfig = new EventNotSendConfig();

	/** 附加日志项配置. */
	private AdditionLogItemConfig appUsageIntervalConfig = new AdditionLogItemConfig();

	/** 消息配置. */
	private MsgConfig otherAppInfoConfig = new MsgConfig();

	/** 会话间隔配置. */
	private SessionIntervalConfig installedAppIntervalConfig = new SessionIntervalConfig();

	/** other app data. */
	private OtherAppInfoConfig otherAppInfoStore = new OtherAppInfoConfig();

	/** other app install data config. */
	private InstalledAppIntervalConfig installedAppIntervalSource = new InstalledAppIntervalConfig();

	/** AppUsageInterval config. */
	private AppUsageIntervalConfig appUsageIntervalSource = new AppUsageIntervalConfig();

	/**
	 * 私有构造函数.
	 */
	private ServerConfigStorage() {

	}

	/**
	 * 获取实例.
	 * 
	 * @return instance
	 */
	public static ServerConfigStorage getInstance() {
		return instance;
	}

	/**
	 * 初始化.
	 * 
	 * @param context
	 *            CONTEXT
	 */
	public void init(Context context) {
		// The methods that open SharedPreferences or read the package name use this field, so
		// calling them before init fails on a null context.
		this.context = context;

		// applyConfigEntry stops at the first item whose accepts returns true, so if two items
		// claim the same key, the one added earlier here wins.
		configItems.add(otherConfig);
		configItems.add(sdkEnableConfig);
		configItems.add(serverConfigSource);
		configItems.add(configIntConfig);
		configItems.add(updateIntervalConfig);
		configItems.add(appUsageConfig);
		configItems.add(installedAppConfig);
		configItems.add(appInfoConfig);
		configItems.add(appUsageIntervalConfig);
		configItems.add(otherAppInfoConfig);
		configItems.add(installedAppIntervalConfig);
		configItems.add(otherAppInfoStore);
		configItems.add(installedAppIntervalSource);
		configItems.add(appUsageIntervalSource);
		// Defaults are set before loading so that saved entries overwrite them; a key missing from
		// the preferences keeps its default.
		resetConfigs();

		// 将preference中所有保存的配置更新
		this.loadPreferences();
		this.loadAppPreferences();
		this.loadOtherPreferences();
		this.initOtherAppData();
	}

	/**
	 * 是否已超过获取应用安装列表的时间间隔.
	 * 
	 * @return 是否超时的布尔值
	 */
	public boolean isInstalledAppTimeout() {
		long interval = installedAppIntervalSource.getInterval();
		// The interval is in hours and the arithmetic is done in long: 24 becomes 86,400,000 ms. A
		// timestamp of 0, the value when none was saved, makes the first check true.
		return System.currentTimeMillis() - trackInstalledAppTime > interval
				* 60L * 60L * 1000L;
	}

	/** 记录获取应用安装列表的时间戳. */
	public void recordInstalledAppTime() {
		// The field and the persisted value get the same instant, so loadOtherPreferences restores
		// exactly this time after a restart.
		trackInstalledAppTime = System.currentTimeMillis();
		SharedPreferences preferences = context.getSharedPreferences(
				UPDATE_INDICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putLong(INSTALLED_APP_LAST_UPDATE_TIME_KEY,
				trackInstalledAppTime);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 是否已超过获取应用使用情况的时间间隔.
	 * 
	 * @return 是否超时的布尔值
	 */
	public boolean isAppUsageTimeout() {
		long interval = appUsageIntervalSource.getInterval();
		// Same hour-to-millisecond check as isInstalledAppTimeout, driven by
		// AppUsageIntervalConfig; its default of 12 gives 43,200,000 ms.
		return System.currentTimeMillis() - trackAppUsageTime > interval * 60L
				* 60L * 1000L;
	}

	/** 记录获取应用使用情况的时间戳. */
	public void recordAppUsageTime() {
		trackAppUsageTime = System.currentTimeMillis();
		SharedPreferences preferences = context.getSharedPreferences(
				UPDATE_INDICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putLong(APP_USAGE_LAST_UPDATE_TIME_KEY, trackAppUsageTime);
		editor.commit();
	}

	/**
	 * 返回是否需要更新配置文件.
	 * 
	 * @return true或false
	 */
	public boolean isConfigUpdateDue() {
		// 强制更新
		if (forceUpdate) {
			return true;
		}

		long now = System.currentTimeMillis();
		// Integer division truncates to whole minutes: 359 min 59 s after the last update gives
		// 359, still below the default 360, so the update is not yet due. A negative difference
		// means the clock moved backwards, and that case is treated as due.
		long diffInMinutes = (now - lastUpdateTimestamp) / (1000 * 60);

		// 负数的情况，手动设置了系统时间
		if (diffInMinutes < 0 || diffInMinutes >= updateIntervalConfig.getInterval()) {
			return true;
		}

		return false;
	}

	/**
	 * 返回是否需要App更新配置文件.
	 * 
	 * @return true或false
	 */
	public boolean isAppConfigUpdateDue() {
		// 强制更新
		if (forceUpdate) {
			return true;
		}

		long now = System.currentTimeMillis();
		// Same minute-based rule as isConfigUpdateDue, but against appLastUpdateTimestamp and the
		// interval from AppUpdateConfig.
		long diffInMinutes = (now - appLastUpdateTimestamp) / (1000 * 60);

		// 负数的情况，手动设置了系统时间
		if (diffInMinutes < 0
				|| diffInMinutes >= appUsageConfig.getUpdateInterval()) {
			return true;
		}

		return false;
	}

	/**
	 * 获取http连接超时时长.
	 * 
	 * @return http连接请求超时时长
	 */
	public int getConfigInt() {
		return configIntConfig.getHttpTimeout();
	}

	/**
	 * 是否允许发送该level的log到外部<br/>
	 * 是指该level的log是否需要发送至服务器
	 * 
	 * @param targetLevel
	 *            level
	 * @return true-允许 false-不允许
	 */
	public boolean isValidConfig(LogLevel targetLevel) {
		return serverConfigSource.isDispatchAllowed(targetLevel);
	}

	/**
	 * 获取该level的log触发发送的数量.
	 * 
	 * @param targetLevel
	 *            level
	 * @return 数量
	 */
	public int getDispatchCount(LogLevel targetLevel) {
		return serverConfigSource.getDispatchCount(targetLevel);
	}
	
	/** 保存服务器返回的配置信息. */
	public synchronized void saveServerConfig(JSONArray serverSettings) {
		// 首先把所有的配置项全部恢复默认值
		resetConfigs();
		
		// 打开preference文件，并创建一个新的editor
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The items were just reset and the stored set is cleared, so the preferences end up
		// holding only this response. Settings the server leaves out fall back to defaults now and
		// after a restart.
		Editor editor = preferences.edit();

		// 清空preference
		editor.clear();
		String key = "";
		String value = "";
		// 开始逐个读取服务器返回的配置
		int len = serverSettings.length();
		for (int i = 0; i < len; i++) {
			try {
				// 获取单个配置项
				JSONObject settingsItem = serverSettings.getJSONObject(i);
				// Each array element is expected to be a single-key object such as
				// {"UpdateInterval":"360"}; if it has more keys, only the last one the iterator
				// returns is used.
				Iterator<?> ir = settingsItem.keys();

				// 获取配置的key
				key = "";
				// For an empty object, key stays empty, getString throws JSONException for that
				// missing key, and the element is logged and skipped.
				while (ir.hasNext()) {
					key = ir.next().toString();
				}

				// 获取配置的value
				value = settingsItem.getString(key);

				// 写入到preference中
				editor.putString(key, value);

				// The raw string is applied, so a comma-separated value fans out to several update
				// calls, the same way it does when reloaded from preferences at init.
				this.applyConfigEntry(key, value);
			} catch (org.json.JSONException e) {
				// A malformed element is skipped without stopping the loop; the editor keeps every
				// entry put before it.
				Logger.warningTagged(logTag, e.getMessage());
			}
		}
		
		editor.commit();
		
		// 保存为最后的更新时间戳.
		this.lastUpdateTimestamp = System.currentTimeMillis();
		// The timestamp is stored only after the settings commit, so isConfigUpdateDue measures
		// from when the new settings were saved.
		SharedPreferences timestampPreferences = context
				.getSharedPreferences(
						UPDATE_INDICATION_PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		timestampPreferences
				.edit()
				.putLong(LAST_UPDATE_TIME_KEY,
						System.currentTimeMillis())
				.commit();
	}

	/** 保存在线应用配置.
	 * @param appSettings app配置*/
	public synchronized void saveAppConfig(JSONObject appSettings) {
		// Replaces the whole in-memory app config. It is stored as JSON text under one key so that
		// loadAppPreferences can parse it back at init.
		this.appConfigJson = appSettings;

		// 打开preference文件，并创建一个新的editor
		SharedPreferences preferences = context.getSharedPreferences(
				APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// 写入到preference中
		editor.putString(APP_UPDATE_KEY, appSettings.toString());
		editor.commit();

		// 保存为最后的更新时间戳.
		this.appLastUpdateTimestamp = System.currentTimeMillis();
		SharedPreferences timestampPreferences = context
				.getSharedPreferences(UPDATE_INDICATION_PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		timestampPreferences
				.edit()
				.putLong(APP_LAST_UPDATE_TIME_KEY, System.currentTimeMillis())
				.commit();
	}

	/** 获取自定义在线配置的值.
	 * @param key key
	 * @return 值*/
	public Object getAppConfigValue(String key) {
		// Until app config is saved or loaded at init, every lookup returns null.
		if (appConfigJson == null) {
			return null;
		}

		try {
			// JSONObject.get throws for a key that is not present, so a missing key is logged as
			// an error and also returns null.
			return appConfigJson.get(key);
		} catch (JSONException e) {
			Logger.errorTagged(logTag, "get app online configuration exception", e);
			return null;
		}
	}

	/**
	 * whether sdk enabled.
	 * 
	 * @return true or false
	 */
	public boolean isSdkEnabled() {
		return sdkEnableConfig.isEnabled();
	}

	/** 获取应用配置上一次更新时间.
	 * @return 时间
	 */
	public long getAppLastUpdateTimestamp() {
		return appLastUpdateTimestamp;
	}

	/**
	 * 判断该版本的log是否需要压缩.
	 * 
	 * @param ver
	 *            版本
	 * @return 是否需要压缩
	 */
	public boolean isVersionAllowed(int ver) {
		return otherConfig.shouldCompress(ver);
	}

	/**
	 * 检查当前信息的发送门限.
	 * 
	 * @param name
	 *            名称
	 * @param value
	 *            值
	 * @param threshold
	 *            门限
	 * @return 可以发送返回true,不允许发送返回false
	 */
	public boolean checkThreshold(String name, String value, double threshold) {
		return appInfoConfig.shouldSend(name, value, threshold);
	}

	/**
	 * 获得某事件优先级.
	 * 
	 * @param taskTypeName
	 *            类型名
	 * @param taskKey
	 *            名称
	 * @return 匹配的等级
	 */
	public LogLevel getConfigValue(String taskTypeName, String taskKey) {
		return installedAppConfig.getPriorityLevel(taskTypeName, taskKey);
	}

	/** 附加日志项是否开启.
	 * @return 是否开启的布尔值*/
	public boolean isOtherAppInfoEnabled() {
		return appUsageIntervalConfig.isEnabled();
	}

	/**
	 * 获取消息配置的间隔值.
	 * 
	 * @return 间隔值
	 */
	public long getInterval() {
		return otherAppInfoConfig.getMsgElapsed();
	}

	/** 消息功能是否开启.
	 * @return 是否开启*/
	public boolean isSdkOn() {
		return otherAppInfoConfig.isMsgEnabled();
	}

	/** 获取会话间隔.
	 * @return Interval
	 */
	public int getAppUsageInterval() {
		return installedAppIntervalConfig.getSessionInterval();
	}

	/**
	 * 获取保存的其他应用信息队列.
	 * 
	 * @return 保存其他应用信息的队列
	 */
	public ConcurrentLinkedQueue<RecordKey> getOtherAppInfoQueue() {
		return otherAppInfoStore.getAppInfoQueue();
	}

	/**
	 * 读取preference，如果之前保存过最后一次的配置，则应用.
	 */
	private void loadPreferences() {
		try {
			Logger.verboseTagged(logTag, "Loading Configuration From Preferences...");

			// 打开preference，并读取所有之前的配置项
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// Each stored value is replayed through applyConfigEntry as text; saveServerConfig
			// writes only strings, so this is the server's original value.
			Iterator<?> tagSet = preferences.getAll().entrySet().iterator();
			while (tagSet.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) tagSet.next();

				// 将每个配置项都应用到内存中
				this.applyConfigEntry(entry.getKey(), entry.getValue().toString());
			}
		} catch (Exception e) {
			// Any exception stops the replay, leaving the entries applied so far and defaults for
			// the rest.
			Log.e(logTag, "load config from preferences error. " + e.getMessage());
		}
	}

	/** 读取preference，如果之前保存过最后一次的app配置，则应用. */
	private void loadAppPreferences() {
		try {
			Logger.verboseTagged(logTag, "Loading App Configuration From Preferences...");

			// 打开preference，并读取所有之前的配置项
			SharedPreferences preferences = context.getSharedPreferences(APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
			String appConfigString = preferences.getString(APP_UPDATE_KEY, null);
			if (appConfigString != null) {
				// Stored text that cannot be parsed throws JSONException, caught below, and
				// appConfigJson stays null.
				this.appConfigJson = new JSONObject(appConfigString);
			}
		} catch (Exception e) {
			Log.e(logTag, "load app config from preferences error. " + e.getMessage());
		}
	}

	/**
	 * 读取preference，如果之前保存过上一次的更新时间，则应用，如果之前没有保存，则为0.
	 */
	private void loadOtherPreferences() {
		try {
			// Each timestamp defaults to 0 when it was never saved, which makes the matching due
			// or timeout check return true on first use.
			Logger.verboseTagged(logTag, "loadOtherPreferences...");

			// 打开preference，并读取所有之前的配置项
			SharedPreferences prefs = context.getSharedPreferences(
					UPDATE_INDICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);

			// 读取时间戳
			this.lastUpdateTimestamp = prefs.getLong(LAST_UPDATE_TIME_KEY, 0L);

			// 读取App配置时间戳
			this.appLastUpdateTimestamp = prefs.getLong(
					APP_LAST_UPDATE_TIME_KEY, 0L);

			// 读取获取应用安装列表的时间戳
			this.trackInstalledAppTime = prefs.getLong(
					INSTALLED_APP_LAST_UPDATE_TIME_KEY, 0L);

			// 读取应用启动时间戳
			this.trackAppUsageTime = prefs.getLong(
					APP_USAGE_LAST_UPDATE_TIME_KEY, 0L);
		} catch (Exception e) {
			Log.e(logTag, "load app config from preferences error. " + e.getMessage());
		}
	}

	/** 初始化其他app信息搜集的目录. */
	private void initOtherAppData() {
		try {
			// Environment.getDataDirectory is the device data partition, so this builds the app's
			// private data path with a reaperfiles subfolder.
			this.dataFilePath = Environment.getDataDirectory().getAbsolutePath()
					+ "/data/" + this.context.getPackageName() + "/reaperfiles/";
			File dataFilePathdir = new File(this.dataFilePath);
			if (!dataFilePathdir.exists()) {
				// mkdirs also creates missing parent folders; a false result is only logged, and
				// the path is still kept for getDataFilePath.
				if (!dataFilePathdir.mkdirs()) {
					Log.e(logTag, "exception when init other app data file path");
				}
			}
			Logger.infoTagged(logTag, "otherAppDataFilePath: " + this.dataFilePath);
		} catch (Exception e) {
			Logger.errorTagged(logTag, "exception when init other app data file path", e);
		}
	}

	/**
	 * 将一条配置项应用到内存中.
	 * 
	 * @param entryKey
	 *            配置项的KEY
	 * @param entryValueString
	 *            配置项的值，为一个字符串
	 */
	private void applyConfigEntry(String entryKey, String entryValueString) {
		// 配置项 value 可能为 "1,abcdefg"
		String[] values = entryValueString.split(",");

		// 对于每项配置的值，接下来要修改内存中的变量
		for (ConfigItem item : configItems) {
			if (item.accepts(entryKey)) {
				// update item with values
				for (String value : values) {
					// Each comma-separated piece goes to the same item in order: "12,24" for
					// AppUsageInterval ends at 24, while OtherAPPInfo pieces each add a queue
					// entry.
					item.update(entryKey, value);
				}
				// Only the first matching item is updated; a key that no item accepts is ignored
				// here but saveServerConfig still stores it in preferences.
				break;
			}
		}
	}

	/** 将配置信息重置. */
	private void resetConfigs() {
		Logger.verboseTagged(logTag, "ServerConfigStorage is Reset");
		// Restores each registered item's default; OtherAppInfoConfig empties its queue.
		for(ConfigItem item : configItems) {
			item.reset();
		}
	}
	
	/**
	 * Null until init has run initOtherAppData.
	 */
	public String getDataFilePath() {
		return dataFilePath;
	}

	/** 设置是否强制更新.
	 * @param b 是否
	 */
	public void setForceUpdate(boolean b) {
		// Nothing in this class clears the flag; while it is true, isConfigUpdateDue and
		// isAppConfigUpdateDue both return true until this is called with false.
		this.forceUpdate = b;
	}
}

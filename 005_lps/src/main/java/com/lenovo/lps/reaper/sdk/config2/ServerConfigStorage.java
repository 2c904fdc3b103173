/*
 * Holds the SDK's process-wide configuration. One shared instance owns a set of ConfigItem
 * objects, each matching one or more config keys, along with the app's online JSON configuration
 * and the timestamps that decide when to refetch or retrack. init must run first: it registers the
 * items, resets them, then replays the pairs saved in the "reaper" preferences, the saved app JSON
 * and the "ConfigUpdate" timestamps. updateServerConfig replaces every item value from a server
 * JSON array and persists it, and the getters read current values by delegating to the items.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigStorage {
    private static final String TAG = ServerConfigStorage.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the private constructor means getInstance always
     * returns this one object.
     */
    private static ServerConfigStorage instance = new ServerConfigStorage();

    // ============================== Config Items ==============================

    private CompressConfig rateLimitConfig = new CompressConfig();

    /** sdk enable */
    private SdkEnabledConfig sdkEnabledConfig = new SdkEnabledConfig();

    /** event filter */
    private DispatchConfig eventFilterConfig = new DispatchConfig();

    /** HttpTimeout */
    private HttpTimeoutConfig httpTimeoutConfig = new HttpTimeoutConfig();

    /** UpdateInterval */
    private UpdateIntervalConfig updateIntervalConfig = new UpdateIntervalConfig();

    /**
     * Supplies getFetchInterval, the number of minutes isAppConfigDue waits between app config
     * fetches.
     */
    private AppUpdateIntervalConfig fetchIntervalConfig = new AppUpdateIntervalConfig();

    /**
     * lookupValue reads levels from this item.
     */
    private EventPriorityConfig samplingConfig = new EventPriorityConfig();

    /**
     * isSampled asks this item whether an event should be sent.
     */
    private EventNotSendConfig lookupConfig = new EventNotSendConfig();

    private AdditionLogItemConfig appSwitchConfig = new AdditionLogItemConfig();

    /** Msg */
    private MsgConfig msgConfig = new MsgConfig();

    /**
     * getMaxCount reads its interval value.
     */
    private AddSessionIntervalConfig maxCountConfig = new AddSessionIntervalConfig();

    /** Other APP Info **/
    private OtherAppInfoConfig otherAppInfoConfig = new OtherAppInfoConfig();

    /**
     * Holds the whole app online configuration as last received or reloaded from the "data"
     * preference. It is null until one exists, and getAppConfigValue and getHeartbeatInterval then
     * fall back to null and 180.
     */
    private JSONObject appConfig;

    /**
     * Registration order matters, because applyConfigEntry hands a key only to the first item
     * whose matches accepts it.
     */
    private List configItems = new ArrayList();

    /**
     * While set, both isServerConfigDue and isAppConfigDue report due whatever the elapsed time,
     * until setForceRefresh(false) clears it.
     */
    private boolean forceRefresh;

    /**
     * Epoch milliseconds of the last server config update and the last app config update. Each is
     * 0 when never stored, which makes both checks due.
     */
    private long lastUpdateTime;
    private long lastAppUpdateTime;

    private InstalledAppIntervalConfig installedAppIntervalConfig = new InstalledAppIntervalConfig();
    private AppUsageIntervalConfig appUsageIntervalConfig = new AppUsageIntervalConfig();
    /**
     * Epoch milliseconds of the last installed-app track and the last app-usage track, compared
     * against the hour intervals of the two interval items.
     */
    private long lastInstalledTrackTime;
    private long lastAppUsageTrackTime;
    private SendTypeConfig sendTypeConfig = new SendTypeConfig();
    private AnalysisStatusConfig flagConfig = new AnalysisStatusConfig();
    private ServerIpConfig serverIpConfig = new ServerIpConfig();
    private ServerUrlConfig serverUrlConfig = new ServerUrlConfig();
    private ConServerIpConfig packageListConfig = new ConServerIpConfig();
    private ConServerUrlConfig tokenConfig = new ConServerUrlConfig();
    private LocalUrlConfig localUrlConfig = new LocalUrlConfig();
    // 保存其他应用的数据地址
    private String otherAppDataFilePath;

    private Context context;

    private ServerConfigStorage() {
    }

    public static ServerConfigStorage getInstance() {
        return instance;
    }

    /**
     * initialize All Config Item
     */
    public void init(Context context) {
        // context is set only here, so init must run before any update or mark method, since those
        // open SharedPreferences through it.
        this.context = context;

        // Each item is also a field, so the getters read it directly; the list exists so reset and
        // key dispatch can loop over every item.
        this.configItems.add(rateLimitConfig);
        this.configItems.add(sdkEnabledConfig);
        this.configItems.add(eventFilterConfig);
        this.configItems.add(httpTimeoutConfig);
        this.configItems.add(updateIntervalConfig);
        this.configItems.add(fetchIntervalConfig);
        this.configItems.add(samplingConfig);
        this.configItems.add(lookupConfig);
        this.configItems.add(appSwitchConfig);
        this.configItems.add(msgConfig);
        this.configItems.add(maxCountConfig);
        this.configItems.add(otherAppInfoConfig);
        this.configItems.add(installedAppIntervalConfig);
        this.configItems.add(appUsageIntervalConfig);
        this.configItems.add(sendTypeConfig);
        this.configItems.add(flagConfig);
        this.configItems.add(serverIpConfig);
        this.configItems.add(serverUrlConfig);
        this.configItems.add(packageListConfig);
        this.configItems.add(tokenConfig);
        this.configItems.add(localUrlConfig);
        // Starts every item from its default, so the saved preferences below overwrite only the
        // keys they contain.
        resetAllConfigs();

        loadServerConfigFromPrefs();
        loadAppConfigFromPrefs();
        loadUpdateTimestamps();

        // init other app data file path
        initOtherAppDataPath();
    }

    /**
     * isInstalledAppTrackDue
     */
    public boolean isInstalledAppTrackDue() {
        // The interval is in hours and is widened to long before multiplying, so the millisecond
        // product cannot overflow int; the default 24 gives 86,400,000 ms. A stored time of 0
        // makes this due at once, and because the test is a strict >, exactly one interval elapsed
        // is not yet due.
        return ((System.currentTimeMillis() - lastInstalledTrackTime) > ((long) installedAppIntervalConfig
                .getInstalledAppInterval() * 60 * 60 * 1000));
    }

    /**
     * markInstalledAppTracked
     */
    public void markInstalledAppTracked() {
        // Keeps the field and the "ConfigUpdate" preference in step so the due check survives a
        // restart; commit writes synchronously.
        lastInstalledTrackTime = System.currentTimeMillis();

        SharedPreferences prefs = this.context.getSharedPreferences("ConfigUpdate", 0);
        prefs.edit().putLong("TrackInstalledAppTime", lastInstalledTrackTime).commit();
    }

    /**
     * isAppUsageTrackDue
     */
    public boolean isAppUsageTrackDue() {
        // Applies the same rule as isInstalledAppTrackDue to the app-usage interval, whose default
        // of 12 hours is 43,200,000 ms.
        return ((System.currentTimeMillis() - lastAppUsageTrackTime) > ((long) appUsageIntervalConfig
                .getAppUsageInterval() * 60 * 60 * 1000));
    }

    /**
     * markAppUsageTracked
     */
    public void markAppUsageTracked() {
        lastAppUsageTrackTime = System.currentTimeMillis();

        SharedPreferences prefs = this.context.getSharedPreferences("ConfigUpdate", 0);
        prefs.edit().putLong("TrackAppUsageTime", lastAppUsageTrackTime).commit();
    }

    /**
     * isServerConfigDue
     */
    public boolean isServerConfigDue() {
        if (forceRefresh) {
            return true;
        }

        // A clock set backwards makes diff negative, which the range test below treats as due.
        long diff = System.currentTimeMillis() - this.lastUpdateTime;
        // Integer division floors the gap to whole minutes, so 119 minutes 59 seconds counts as
        // 119.
        long minutes = diff / (1000 * 60);

        // If the time outside the range indicates that the
        // system time has been modified, update it directly
        if (0 <= minutes && minutes < getUpdateInterval()) {
            // Not yet due: with the default interval of 360, an update 120 minutes ago lands here.
            return false;
        }
        // Reached when 360 or more minutes have passed, or when the gap is negative.
        return true;
    }

    /**
     * isAppConfigDue
     */
    public boolean isAppConfigDue() {
        if (forceRefresh) {
            return true;
        }
        // Follows the same minute and negative-gap rules as isServerConfigDue, but measures from
        // the last app config update against the fetch interval.
        long diff = System.currentTimeMillis() - this.lastAppUpdateTime;
        long minutes = diff / (1000 * 60);

        // If the time outside the range indicates that the
        // system time has been modified, update it directly
        if (0 <= minutes && minutes < getFetchInterval()) {
            return false;
        }
        return true;
    }

    /**
     * Update Event Config Items
     */
    public synchronized void updateServerConfig(JSONArray items) {
        // Resetting first and clearing the "reaper" preferences make the array a full replacement:
        // a key the server stops sending returns to its default now and stays absent after a
        // restart.
        resetAllConfigs();

        SharedPreferences prefs = this.context.getSharedPreferences("reaper", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();

        int count = items.length();
        for (int i = 0; i < count; ++i) {
            try {
                // Each element should be an object with one key. With several keys, only the last
                // one the iterator yields is used; with none, the key stays empty, getString
                // throws, and the element is skipped.
                JSONObject item = items.getJSONObject(i);

                String key = "";
                String value = "";
                Iterator itr = item.keys();
                while (itr.hasNext()) {
                    key = itr.next().toString();
                }
                value = item.getString(key);
                // The raw, unsplit value is saved so loadServerConfigFromPrefs can replay it
                // through the same applyConfigEntry path; getInstance() returns this same object.
                editor.putString(key, value);
                ServerConfigStorage.getInstance().applyConfigEntry(key, value);
            } catch (JSONException e) {
                // A bad element is logged and skipped, while the others are still stored and
                // applied.
                Logger2.d(TAG, e.getMessage());
            }
        }
        // All preference edits are written in one commit after the loop, and the update time is
        // then stamped even if some elements were skipped.
        editor.commit();

        markServerConfigUpdated();
    }

    /**
     * Update App Config Items
     */
    public synchronized void updateAppConfig(JSONObject content) {
        // Replaces the whole JSON rather than merging into it; the string form is persisted so
        // loadAppConfigFromPrefs can rebuild it.
        this.appConfig = content;

        SharedPreferences prefs = this.context.getSharedPreferences("ReaperAppConfig", 0);
        prefs.edit().putString("data", content.toString()).commit();
        markAppConfigUpdated();
    }

    /**
     * Get app online configuration
     */
    public Object getAppConfigValue(String key) {
        if (this.appConfig == null) {
            return null;
        }
        try {
            // JSONObject.get throws for a missing key, so an absent key also ends up as null.
            return this.appConfig.get(key);
        } catch (JSONException e) {
            Logger2.error(TAG, "get app online configuration exception", e);
            return null;
        }
    }

    /**
     * getLastAppUpdateTime
     */
    public long getLastAppUpdateTime() {
        return this.lastAppUpdateTime;
    }

    /**
     * Seconds between game heartbeats (ForegroundMonitor) once its fixed steps are over: the app
     * online configuration "HeartbeatInterval", 180 while the server sets none.
     */
    public int getHeartbeatInterval() {
        return this.appConfig == null ? 180 : this.appConfig.optInt("HeartbeatInterval", 180);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public int getUpdateInterval() {
        return this.updateIntervalConfig.getUpdateInterval();
    }

    public int getFetchInterval() {
        return this.fetchIntervalConfig.getInterval();
    }

    public boolean isSdkEnabled() {
        return this.sdkEnabledConfig.getSdkEnabled();
    }

    public int getSendType() {
        return this.sendTypeConfig.getSendType();
    }

    public String[] getServerIps() {
        return this.serverIpConfig.getServerIps();
    }

    public String getServerUrl() {
        return this.serverUrlConfig.getServerUrl();
    }

    /**
     * Returns the IP list held by the ConServerIp item.
     */
    public String[] getPackageList() {
        return this.packageListConfig.getIps();
    }

    /**
     * Returns the URL held by the ConServerUrl item.
     */
    public String getToken() {
        return this.tokenConfig.getUrl();
    }

    public boolean isLocalUrl() {
        return this.localUrlConfig.getEnabled();
    }

    public int getMaxAppCount() {
        // Returns the HttpTimeout item's value in milliseconds, which is 300,000 by default.
        return this.httpTimeoutConfig.getTimeoutMillis();
    }

    public boolean isAppSwitchOn() {
        return this.appSwitchConfig.getEnabled();
    }

    public boolean isFlagOn() {
        return this.flagConfig.getSendEnabled();
    }

    public long getMsgNeedElapsed() {
        // Returns milliseconds: MsgConfig converts the configured minutes, so the default is
        // 1,200,000.
        return this.msgConfig.getMsgNeedElapsed();
    }

    public boolean isMsgEnabled() {
        return this.msgConfig.getMsgEnable();
    }

    public int getMaxCount() {
        return this.maxCountConfig.getInterval();
    }

    public ConcurrentLinkedQueue getOtherAppInfos() {
        // Returns the item's live queue, so callers see later additions and the emptying done by
        // the next reset.
        return this.otherAppInfoConfig.getAppInfos();
    }

    public String getOtherAppDataFilePath() {
        return otherAppDataFilePath;
    }

    /**
     * Event Level allowed to dispatch
     *
     * @param level Event Level
     * @return true:allowed；false:not allowed
     */
    public boolean isEventAllowed(Level level) {
        return eventFilterConfig.isDispatchAllowed(level);
    }

    /**
     * Get the dispatch count configured for the event level
     *
     * @param level Event Level
     */
    public int getEventLimit(Level level) {
        return eventFilterConfig.getDispatchCount(level);
    }

    /**
     * Communication compression strategy for the given level
     */
    public boolean isSendRateAllowed(int level) {
        return rateLimitConfig.shouldCompress(level);
    }

    /**
     * Whether an event of the given phylum and class should be sent
     */
    public boolean isSampled(String phylum, String clazz, double wave) {
        return lookupConfig.shouldSend(phylum, clazz, wave);
    }

    /**
     * Level configured for the class id and tag
     */
    public Level lookupValue(String classId, String tag) {
        return samplingConfig.getPriority(classId, tag);
    }

    /**
     * Reset to default
     */
    private void resetAllConfigs() {
        Logger2.info(TAG, "ServerConfigStorage is Reset");
        // Runs in init and before every full server update, so each item drops values left from
        // earlier payloads.
        for (Iterator it = this.configItems.iterator(); it.hasNext();) {
            ConfigItem item = (ConfigItem) it.next();
            item.reset();
        }
    }

    private void applyConfigEntry(String key, String value) {
        // Handle multiple values
        String[] values = value.split(",");
        for (Iterator it = this.configItems.iterator(); it.hasNext();) {
            ConfigItem item = (ConfigItem) it.next();
            // No item receives a key that nothing matches, though updateServerConfig still stores
            // such a key in preferences.
            if (item.matches(key)) {
                for (String v : values) {
                    item.update(key, v);
                }
                // Stops at the first matching item, so a key updates only one item.
                break;
            }
        }
    }

    private void markServerConfigUpdated() {
        this.lastUpdateTime = System.currentTimeMillis();

        SharedPreferences prefs = this.context.getSharedPreferences("ConfigUpdate", 0);
        // Persisted so isServerConfigDue keeps its timing across restarts.
        prefs.edit().putLong("LastUpdateTimestamp", System.currentTimeMillis()).commit();
    }

    /**
     * Public, unlike markServerConfigUpdated, so callers can restart the app-config interval
     * without supplying new content.
     */
    public void markAppConfigUpdated() {
        this.lastAppUpdateTime = System.currentTimeMillis();

        SharedPreferences prefs = this.context.getSharedPreferences("ConfigUpdate", 0);
        prefs.edit().putLong("AppLastUpdateTimestamp", System.currentTimeMillis()).commit();
    }

    @SuppressWarnings("unchecked")
    private void loadServerConfigFromPrefs() {
        SharedPreferences prefs;
        try {
            Logger2.info(TAG, "Loading Configuration From Preferences...");
            prefs = this.context.getSharedPreferences("reaper", 0);
            // updateServerConfig writes the values as strings; toString also turns any other
            // stored type into text for update.
            Map<String, Object> config = (Map<String, Object>) prefs.getAll();
            for (Iterator<Map.Entry<String, Object>> it = config.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue().toString();
                applyConfigEntry(key, value);
            }
        } catch (Exception e) {
            // One failure ends the loop: entries applied before it keep their values, and the rest
            // stay at their defaults.
            Logger2.e(TAG, "load config from preferences error. " + e.getMessage());
        }
    }

    private void loadAppConfigFromPrefs() {
        try {
            Logger2.info(TAG, "Loading App Configuration From Preferences...");
            SharedPreferences prefs = this.context.getSharedPreferences("ReaperAppConfig", 0);
            // With nothing saved, appConfig stays null; unparsable JSON is logged and also leaves
            // it unchanged.
            String value = prefs.getString("data", null);
            if (value != null) {
                this.appConfig = new JSONObject(value);
            }
        } catch (Exception e) {
            Logger2.e(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }

    private void loadUpdateTimestamps() {
        try {
            Logger2.info(TAG, "loadOtherPreferences...");
            SharedPreferences prefs = this.context.getSharedPreferences("ConfigUpdate", 0);
            // Missing keys read as 0, so on the first run every due check returns true.
            lastUpdateTime = prefs.getLong("LastUpdateTimestamp", 0);
            lastAppUpdateTime = prefs.getLong("AppLastUpdateTimestamp", 0);

            lastInstalledTrackTime = prefs.getLong("TrackInstalledAppTime", 0);
            lastAppUsageTrackTime = prefs.getLong("TrackAppUsageTime", 0);
        } catch (Exception e) {
            Logger2.e(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }

    private void initOtherAppDataPath(){
        try {
            // Builds the path as the data directory plus /data/, the package name and
            // /reaperfiles/, ending in a slash so callers can append file names.
            this.otherAppDataFilePath = Environment.getDataDirectory().getAbsolutePath();

            this.otherAppDataFilePath += "/data/" + this.context.getPackageName() + "/reaperfiles/";

            File file = new File(this.otherAppDataFilePath);

            // mkdirs runs only when the folder is absent; if it fails, the failure is logged, but
            // the path is kept and getOtherAppDataFilePath still returns it.
            if (!file.exists() && !file.mkdirs()) {
                Logger2.e(TAG, "exception when init other app data file path");
            }

            Logger2.debug(TAG, "otherAppDataFilePath: " + this.otherAppDataFilePath);
        } catch (Exception e) {
            Logger2.error(TAG, "exception when init other app data file path", e);
        }
    }
}

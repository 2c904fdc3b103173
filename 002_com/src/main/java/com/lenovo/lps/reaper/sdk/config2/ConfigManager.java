/*
 * Holds the SDK's settings in one shared instance: a list of setting items that each pick values
 * by key, plus timestamps that decide when settings and app data are due for refresh. init(ctx)
 * must run first. It stores the context, registers the items and resets them to defaults. It then
 * replays values kept in the "reaper" preferences, the app JSON from "ReaperAppConfig" and the
 * times from "ConfigUpdate". New server values arrive through saveServerConfig, which resets every
 * item and rewrites "reaper"; saveAppConfig keeps a separate JSON object, and the is...Due methods
 * compare stored times with intervals read from the items.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.util.Logger2;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {
    private static final String TAG;
    /**
     * Built eagerly in the static block, so getInstance never returns null, but its context stays
     * null until init runs.
     */
    private static ConfigManager instance;
    private AddSessionIntervalConfig maxRetries;
    private SendTypeConfig sendTypeConfig = new SendTypeConfig();
    private ConServerUrlConfig cacheName = new ConServerUrlConfig();
    private Context context;
    /**
     * init fills this list, and its order matters: dispatchConfig gives a key only to the first
     * item that matches. resetConfigs also walks this list, so an item not added in init is never
     * reset or loaded.
     */
    private List<ConfigItem> configs = new ArrayList<>();
    /**
     * While true, isUpdateDue and isAppUpdateDue both return true whatever the time; only
     * setForceUpdate changes it.
     */
    private boolean forceUpdate;
    private InstalledAppIntervalConfig trackingEnabled = new InstalledAppIntervalConfig();
    private AppUsageIntervalConfig appUsageInterval = new AppUsageIntervalConfig();
    private UpdateIntervalConfig updateInterval = new UpdateIntervalConfig();
    private AppUpdateIntervalConfig appUpdateInterval = new AppUpdateIntervalConfig();
    /**
     * Epoch millis of the last saveServerConfig, read back by loadTimestamps. A value of 0 means
     * none was recorded, which makes the elapsed time huge and the update due.
     */
    private long lastUpdateTime;
    private EventPriorityConfig sendAllowed = new EventPriorityConfig();
    /**
     * Same as lastUpdateTime but for saveAppConfig, and it is checked by isAppUpdateDue.
     */
    private long appLastUpdateTime;
    private CompressConfig eventFilter = new CompressConfig();
    private EnableConfig enableConfig = new EnableConfig();
    private DispatchConfig appFilter = new DispatchConfig();
    private HttpTimeoutConfig retryCount = new HttpTimeoutConfig();
    private EventNotSendConfig locationRule = new EventNotSendConfig();
    private AdditionLogItemConfig usageRule = new AdditionLogItemConfig();
    private OtherAppInfoConfig otherAppConfig = new OtherAppInfoConfig();
    private ServerUrlConfig serverUrl = new ServerUrlConfig();
    private ServerIpConfig serverIps = new ServerIpConfig();
    private AnalysisStatusConfig reportEnabled = new AnalysisStatusConfig();
    private ConServerIpConfig appConfig = new ConServerIpConfig();
    private LocalUrlConfig installedAppInterval = new LocalUrlConfig();
    private AppPriority debugEnabled = new AppPriority();
    /**
     * Set by markInstalledTime and kept in "ConfigUpdate" so the installed-app interval survives
     * restarts; trackAppUsageTime below works the same way for markAppUsageTime.
     */
    private long trackInstalledAppTime;
    private long trackAppUsageTime;
    /**
     * Null until loadAppConfig finds stored data or saveAppConfig runs.
     */
    private JSONObject appConfigJson;
    private String dataFilePath;
    private UseHttpsConfig useHttps = new UseHttpsConfig();

    static {
        TAG = ConfigManager.class.getSimpleName();
        instance = new ConfigManager();
    }

    private ConfigManager() {
        this.maxRetries = new AddSessionIntervalConfig();
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The interval is in hours: the item value times 3600000L, e.g. 24 gives 86,400,000 ms. The
     * long literal makes the product long, so large hour counts don't wrap as int. A stored time
     * of 0 makes this due; a clock set back gives a negative difference, which is not due.
     */
    public final boolean isInstalledAppDue() {
        return System.currentTimeMillis() - this.trackInstalledAppTime > this.trackingEnabled.getInstalledAppInterval() * 3600000L;
    }

    /**
     * Reads context, so init must have run. commit() writes synchronously, and the field and the
     * stored value are the same number.
     */
    public final void markInstalledTime() {
        this.trackInstalledAppTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("TrackInstalledAppTime", this.trackInstalledAppTime).commit();
    }

    /**
     * Same hour rule as isInstalledAppDue; the default of 12 hours gives 43,200,000 ms.
     */
    public final boolean isAppUsageDue() {
        return System.currentTimeMillis() - this.trackAppUsageTime > this.appUsageInterval.getAppUsageInterval() * 3600000L;
    }

    public final void markAppUsageTime() {
        this.trackAppUsageTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("TrackAppUsageTime", this.trackAppUsageTime).commit();
    }

    /**
     * Must precede every method that uses context or loaded values. Items are reset before
     * loading, so keys absent from storage keep their defaults. A second call would append every
     * item to configs again.
     */
    public final void init(Context ctx) {
        this.context = ctx;
        this.configs.add(this.eventFilter);
        this.configs.add(this.enableConfig);
        this.configs.add(this.appFilter);
        this.configs.add(this.retryCount);
        this.configs.add(this.updateInterval);
        this.configs.add(this.appUpdateInterval);
        this.configs.add(this.sendAllowed);
        this.configs.add(this.locationRule);
        this.configs.add(this.usageRule);
        this.configs.add(this.maxRetries);
        this.configs.add(this.otherAppConfig);
        this.configs.add(this.trackingEnabled);
        this.configs.add(this.appUsageInterval);
        this.configs.add(this.sendTypeConfig);
        this.configs.add(this.reportEnabled);
        this.configs.add(this.serverIps);
        this.configs.add(this.serverUrl);
        this.configs.add(this.appConfig);
        this.configs.add(this.cacheName);
        this.configs.add(this.installedAppInterval);
        this.configs.add(this.debugEnabled);
        this.configs.add(this.useHttps);
        resetConfigs();
        loadServerConfig();
        loadAppConfig();
        loadTimestamps();
        initDataFilePath();
    }

    public final boolean isUpdateDue() {
        if (this.forceUpdate) {
            return true;
        }
        // Integer division truncates, so 359.9 elapsed minutes counts as 359.
        long intervalMinute = (System.currentTimeMillis() - this.lastUpdateTime) / 60000;
        // A negative value (clock moved back) counts as due. Example: interval 360, last update
        // 400 minutes ago gives 400 >= 360, true; 200 minutes ago gives false.
        return 0 > intervalMinute || intervalMinute >= ((long) getUpdateInterval());
    }

    public final boolean isAppUpdateDue() {
        if (this.forceUpdate) {
            return true;
        }
        long intervalMinute = (System.currentTimeMillis() - this.appLastUpdateTime) / 60000;
        // Same minute rule as isUpdateDue, measured from appLastUpdateTime against
        // getAppUpdateInterval.
        return 0 > intervalMinute || intervalMinute >= ((long) getAppUpdateInterval());
    }

    public final synchronized void saveServerConfig(JSONArray pairs) {
        // Synchronized, so two saves can't interleave their reset, clear and dispatch. Resetting
        // every item and clearing "reaper" first means keys missing from pairs fall back to
        // defaults, both now and after a restart.
        resetConfigs();
        SharedPreferences.Editor editor = this.context.getSharedPreferences("reaper", 0).edit();
        editor.clear();
        int size = pairs.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject pair = pairs.getJSONObject(i);
                // Each element holds a single key; the last key seen is used.
                String key = "";
                Iterator it = pair.keys();
                while (it.hasNext()) {
                    key = it.next().toString();
                }
                // An element that is not an object, or whose value can't be read, throws here; it
                // is logged and skipped, and the other elements are still stored.
                String value = pair.getString(key);
                editor.putString(key, value);
                // getInstance() is this same singleton, so the value reaches the items through the
                // same path used when loading from preferences.
                getInstance().dispatchConfig(key, value);
            } catch (JSONException e) {
                Logger2.warn(TAG, e.getMessage());
            }
        }
        // One commit after the loop writes every pair at once; markLastUpdate then restarts the
        // isUpdateDue interval.
        editor.commit();
        markLastUpdate();
    }

    public final synchronized void saveAppConfig(JSONObject jsonObject) {
        // Replaces the whole app JSON; unlike saveServerConfig, this does not reset any setting
        // item.
        this.appConfigJson = jsonObject;
        SharedPreferences.Editor editor = this.context.getSharedPreferences("ReaperAppConfig", 0).edit();
        editor.putString("data", this.appConfigJson.toString());
        editor.commit();
        markAppLastUpdate();
    }

    public final Object getAppConfigValue(String key) {
        // Returns null when no app config is held. A missing key also gives null, because
        // JSONObject.get throws for it and the exception is logged.
        if (this.appConfigJson == null) {
            return null;
        }
        try {
            return this.appConfigJson.get(key);
        } catch (JSONException e) {
            Logger2.logException(TAG, "get app online configuration exception", e);
            return null;
        }
    }

    private void markLastUpdate() {
        // The time goes into both the field and the "ConfigUpdate" preferences so loadTimestamps
        // can restore it after a restart.
        this.lastUpdateTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("LastUpdateTimestamp", System.currentTimeMillis()).commit();
    }

    private void markAppLastUpdate() {
        this.appLastUpdateTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("AppLastUpdateTimestamp", System.currentTimeMillis()).commit();
    }

    private void resetConfigs() {
        Logger2.info(TAG, "ServerConfigStorage is Reset");
        for (ConfigItem ci : this.configs) {
            ci.reset();
        }
    }

    // Hands each comma-separated value to the first config item that accepts the key.
    private void dispatchConfig(String dataKey, String pairValue) {
        // Each piece goes to update in turn, so a single-value item keeps the last piece that
        // parses: "5,10" leaves 10, while "5,abc" leaves 5. OtherAppInfoConfig adds one entry per
        // piece. A key that no item matches is dropped here, though saveServerConfig still stores
        // it.
        String[] objList = pairValue.split(",");
        for (ConfigItem ci : this.configs) {
            if (ci.matches(dataKey)) {
                for (String value : objList) {
                    ci.update(dataKey, value);
                }
                // Returning after the first match means a later item that checks the same key
                // never receives it.
                return;
            }
        }
    }

    private void loadServerConfig() {
        try {
            Logger2.info(TAG, "Loading Configuration From Preferences...");
            // saveServerConfig stored every value as a string, so toString gives back the saved
            // text, which then takes the same split-and-dispatch path. An exception ends the loop,
            // but items already updated keep their values.
            for (Map.Entry<String, ?> pair : this.context.getSharedPreferences("reaper", 0).getAll().entrySet()) {
                dispatchConfig(pair.getKey(), pair.getValue().toString());
            }
        } catch (Exception e) {
            Logger2.error(TAG, "load config from preferences error. " + e.getMessage());
        }
    }

    private void loadAppConfig() {
        try {
            String jsonStr;
            Logger2.info(TAG, "Loading App Configuration From Preferences...");
            SharedPreferences preferences = this.context.getSharedPreferences("ReaperAppConfig", 0);
            // With nothing stored, appConfigJson stays null; malformed JSON is caught and logged
            // and also leaves it unchanged.
            if ((jsonStr = preferences.getString("data", null)) != null) {
                this.appConfigJson = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }

    private void loadTimestamps() {
        try {
            Logger2.info(TAG, "loadOtherPreferences...");
            SharedPreferences preferences = this.context.getSharedPreferences("ConfigUpdate", 0);
            // Each time defaults to 0 when missing, which makes the matching due check true on
            // first run.
            this.lastUpdateTime = preferences.getLong("LastUpdateTimestamp", 0);
            this.appLastUpdateTime = preferences.getLong("AppLastUpdateTimestamp", 0);
            this.trackInstalledAppTime = preferences.getLong("TrackInstalledAppTime", 0);
            this.trackAppUsageTime = preferences.getLong("TrackAppUsageTime", 0);
        } catch (Exception e) {
            Logger2.error(TAG, "load app config from preferences error. " + e.getMessage());
        }
    }

    public final boolean isSdkEnabled() {
        return this.enableConfig.isEnabled();
    }

    public final int getSendType() {
        return this.sendTypeConfig.getSendType();
    }

    public final String[] getServerIps() {
        return this.serverIps.getServerIps();
    }

    public final String getServerUrl() {
        return this.serverUrl.getServerUrl();
    }

    public final String getCacheName() {
        return this.cacheName.getUrl();
    }

    public final boolean isTrackingEnabled() {
        return this.installedAppInterval.getEnabled();
    }

    public final int getRetryCount() {
        return this.retryCount.getTimeoutMillis();
    }

    public final boolean isUsageAllowed() {
        return this.usageRule.getEnabled();
    }

    public final boolean isReportEnabled() {
        return this.reportEnabled.getSendEnabled();
    }

    public final boolean isAppAllowed(Level app) {
        return this.appFilter.isDispatchAllowed(app);
    }

    public final int getAppPriority(Level app) {
        return this.appFilter.getDispatchCount(app);
    }

    public final boolean isEventAllowed(int eventId) {
        return this.eventFilter.shouldCompress(eventId);
    }

    public final boolean isDebugEnabled() {
        return this.debugEnabled.isDebugEnabled();
    }

    public final int getMaxRetries() {
        return this.maxRetries.getInterval();
    }

    public final boolean isUseHttps() {
        return this.useHttps.isUseHttps();
    }

    public final ConcurrentLinkedQueue getOtherAppInfos() {
        return this.otherAppConfig.getAppInfos();
    }

    public final Level findAppEntry(String pkg, String name) {
        return this.sendAllowed.getPriority(pkg, name);
    }

    private void initDataFilePath() {
        try {
            // Builds <data directory>/data/<package>/reaperfiles/, ending with a slash.
            this.dataFilePath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + this.context.getPackageName() + "/" + "reaperfiles" + "/";
            File file = new File(this.dataFilePath);
            // The path is kept even when the directory can't be created; only an error is logged.
            if (!(file.exists() || file.mkdirs())) {
                Logger2.error(TAG, "exception when init other app data file path");
            }
            Logger2.debug(TAG, "otherAppDataFilePath: " + this.dataFilePath);
        } catch (Exception e) {
            Logger2.logException(TAG, "exception when init other app data file path", e);
        }
    }

    public final String getDataFilePath() {
        return this.dataFilePath;
    }

    public final long getAppLastUpdateTime() {
        return this.appLastUpdateTime;
    }

    public final void setForceUpdate(boolean newValue) {
        // Stays in effect until called again with false; nothing else in this class clears it.
        this.forceUpdate = newValue;
    }

    public final int getUpdateInterval() {
        return this.updateInterval.getUpdateInterval();
    }

    public final boolean isRuleMatched(String category, String action, double delta) {
        return this.locationRule.shouldSend(category, action, delta);
    }

    public final int getAppUpdateInterval() {
        return this.appUpdateInterval.getInterval();
    }
}

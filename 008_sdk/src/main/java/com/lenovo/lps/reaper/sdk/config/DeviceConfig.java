/*
 * Collects device and environment attributes once in init and keeps them for the getters: screen
 * size, telephony values, the ids from DeviceInfo, locale, build fields, and whether the app holds
 * the external-storage and system-settings write permissions. Most text attributes go through
 * FileStorage.encode, and a null value becomes an empty string. The rest of the class manages an
 * assigned device id kept in two places, a system setting and an external storage file.
 * resolveDeviceId reconciles the values read from both, saveDeviceId stores a new one, and both
 * end in setAssignedDeviceId. init must run first, because the id methods read the context,
 * deviceId and storagePermitted fields that it sets.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.util.DeviceInfo;
import com.lenovo.lps.reaper.sdk.util.FileStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Locale;

public final class DeviceConfig {
    /**
     * Set by init and used later by persistToSettings, so the id methods need init to have run.
     */
    private Context context;
    private String deviceId;
    private String screenSize;
    private Locale locale;
    private String osVersion;
    private String model;
    private String manufacturer;
    private String country;
    private String language;
    private String deviceKey;
    private String deviceMac;
    /**
     * Stays null until resolveDeviceId or saveDeviceId yields a value that setAssignedDeviceId
     * accepts.
     */
    private String assignedDeviceId;
    private String subscriberId;
    private String phoneNumber;
    /**
     * Gates saveToStorage; when false, ids are written only to system settings.
     */
    private boolean storagePermitted;
    /**
     * Read only by hasAllPermissions.
     */
    private boolean settingsPermitted;

    public final String getScreenSize() {
        return this.screenSize;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceMac() {
        return this.deviceMac;
    }

    public final String getDeviceKey() {
        return this.deviceKey;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getManufacturer() {
        return this.manufacturer;
    }

    public final String getAssignedDeviceId() {
        return this.assignedDeviceId;
    }

    public final String getSubscriberId() {
        return this.subscriberId;
    }

    public final void init(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // Builds the width digits followed by the height digits; the value is encoded further down
        // with the other attributes.
        this.screenSize = new StringBuilder(String.valueOf(displayMetrics.widthPixels)).append("" + String.valueOf(displayMetrics.heightPixels)).toString();
        // Telephony lookups can throw, for example without phone-state permission. The exception
        // is logged so the rest of init still runs, leaving subscriberId and phoneNumber unset.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            this.subscriberId = telephonyManager.getSubscriberId();
            this.phoneNumber = telephonyManager.getLine1Number();
            // A missing line number is stored as "0" rather than null.
            if (this.phoneNumber == null) {
                this.phoneNumber = "0";
            }
        } catch (Exception e) {
            Log.e("DeviceConfig", e.getMessage());
        }
        // DeviceInfo must be initialised with the context before its getters are read.
        DeviceInfo.init(context);
        this.deviceKey = DeviceInfo.getDeviceKey();
        this.deviceId = DeviceInfo.getDeviceId();
        this.deviceMac = DeviceInfo.getDeviceMac();
        this.locale = Locale.getDefault();
        // The country is lowercased, so a default locale of en_US yields "us"; the language line
        // below works the same way.
        this.country = Locale.getDefault().getCountry() == null ? "" : Locale.getDefault().getCountry().toLowerCase();
        this.language = Locale.getDefault().getLanguage() == null ? "" : Locale.getDefault().getLanguage().toLowerCase();
        this.osVersion = Build.VERSION.RELEASE;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        // Each attribute becomes an empty string when null and is otherwise encoded. deviceKey,
        // deviceMac and subscriberId are kept as read.
        this.osVersion = this.osVersion == null ? "" : FileStorage.encode(this.osVersion);
        this.model = this.model == null ? "" : FileStorage.encode(this.model);
        this.manufacturer = this.manufacturer == null ? "" : FileStorage.encode(this.manufacturer);
        this.screenSize = this.screenSize == null ? "" : FileStorage.encode(this.screenSize);
        this.language = this.language == null ? "" : FileStorage.encode(this.language);
        this.country = this.country == null ? "" : FileStorage.encode(this.country);
        this.deviceId = this.deviceId == null ? "" : FileStorage.encode(this.deviceId);
        PackageManager packageManager = this.context.getPackageManager();
        String packageName = this.context.getPackageName();
        int checkPermission = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName);
        int checkPermission2 = packageManager.checkPermission("android.permission.WRITE_SETTINGS", packageName);
        // checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when the
        // permission is held.
        this.storagePermitted = checkPermission == 0;
        this.settingsPermitted = checkPermission2 == 0;
        if (Logger.isTestMode()) {
            Logger.debug("DeviceConfig", this.deviceKey + "; " + this.deviceId + "; " + this.screenSize + "; " + this.osVersion + "; " + this.locale + "; " + this.country + "; " + this.language + "; " + this.model + "; " + this.manufacturer);
        }
    }

    public final boolean hasAllPermissions() {
        // True only when both write permissions are granted.
        if (this.storagePermitted && this.settingsPermitted) {
            return true;
        }
        return false;
    }

    public final boolean hasStoragePermission() {
        return this.storagePermitted;
    }

    // The settings value wins; a stored value is only taken over when it ends with this device's id.
    public final void resolveDeviceId(String settingsId, String storedId) {
        String assignedId;
        // With no settings value, a stored value is offered to persistToSettings. That call
        // returns an id already present in settings, or the stored value if it could be written,
        // or null.
        if (settingsId == null) {
            if (storedId == null) {
                assignedId = null;
            } else {
                if (storedId.endsWith("" + this.deviceId)) {
                    assignedId = persistToSettings(storedId);
                } else {
                    assignedId = null;
                }
            }
        } else if (storedId == null || !settingsId.equals(storedId)) {
            saveToStorage(settingsId);
            assignedId = null;
        } else {
            assignedId = null;
        }
        // Falls back to the settings value, so when persistToSettings returned null the result is
        // settingsId, which is null in that branch.
        if (assignedId == null) {
            assignedId = settingsId;
        }
        // When both inputs are null, or nothing could be resolved, the assigned id keeps its
        // previous value.
        if (assignedId != null) {
            setAssignedDeviceId(assignedId);
        }
    }

    public final void saveDeviceId(String id) {
        // A null id is ignored and nothing is written.
        if (id != null) {
            // Appends this device's id so that a later resolveDeviceId accepts the stored copy
            // through its endsWith check.
            String fullId = new StringBuilder(id).append("" + this.deviceId).toString();
            // An id already present in system settings takes priority over the new one. A failed
            // write returns null, and the id built above is used instead.
            String assignedId = persistToSettings(fullId);
            if (assignedId == null) {
                assignedId = fullId;
            }
            setAssignedDeviceId(assignedId);
            // Storage receives whichever id was adopted, so the file and the settings agree after
            // this call.
            saveToStorage(assignedId);
        }
    }

    private String persistToSettings(String id) {
        Logger.debug("DeviceConfig", "save device id into system settings.");
        String string = Settings.System.getString(this.context.getContentResolver(), "ReaperAssignedDeviceId");
        // An existing settings value is returned and is never overwritten.
        if (string != null) {
            return string;
        }
        if (id == null) {
            return null;
        }
        try {
            // putString returns false when the write fails. A SecurityException, thrown when the
            // app may not write system settings, also yields null.
            if (!Settings.System.putString(this.context.getContentResolver(), "ReaperAssignedDeviceId", id)) {
                return null;
            }
            return id;
        } catch (SecurityException e) {
            Log.e("DeviceConfig", e.getMessage());
            return null;
        }
    }

    private void saveToStorage(String id) {
        Logger.debug("DeviceConfig", "saving device id into storage.");
        // Without the storage permission the write is skipped, although the first debug message is
        // still logged.
        if (this.storagePermitted) {
            FileStorage.writeFile("/LenovoReaper/did", id);
            Logger.debug("DeviceConfig", "saved device id into storage.");
        }
    }

    // Keeps the part of the id before the separator.
    private void setAssignedDeviceId(String id) {
        // Null input leaves the current assigned id unchanged.
        if (id == null) {
            return;
        }
        int indexOf = id.indexOf("");
        // When the separator is absent, the previous assigned id is kept.
        if (indexOf == -1) {
            return;
        }
        this.assignedDeviceId = id.substring(0, indexOf);
    }
}

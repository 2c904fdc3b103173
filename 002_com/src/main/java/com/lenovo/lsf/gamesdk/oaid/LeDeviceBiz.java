/*
 * A one-constant enum singleton. initDeviceId reads the Android id on the caller's thread, stores
 * it via LeMachineHelper.setImei only if non-empty, then always runs the callback, found or not.
 */
package com.lenovo.lsf.gamesdk.oaid;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.payplus.uitils.LeMachineHelper;

/**
 * Finds the device id the SDKs report (the Android id) before the rest of init runs.
 */
public enum LeDeviceBiz {
    INIT;

    public void initDeviceId(final Activity activity, final InitAvatarCallBack callBack) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            LeMachineHelper.setImei(id);
        }
        callBack.initAvatarSuccess();
    }
}

/*
 * Reads a device identifier for one SIM slot, trying the multi-SIM helper first, then a reflective
 * per-slot TelephonyManager call, then the plain device ID, and returning null if any step throws.
 */
package com.lenovo.lps.reaper.sdk.sdac;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lps.reaper.sdk.util.Logger2;

public final class DeviceIdReader {
    public final String readDeviceId(Context context, int slotIndex)
    {
        try {
            String deviceId = MultiSIMDeviceInfo.getInstance(context).getDeviceId(slotIndex);

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // The helper returns an empty string rather than null when it finds nothing, so both
            // cases lead to the reflective call.
            if (deviceId == null || deviceId.length() == 0) {
                try {
                    deviceId = (String) ReflectUtils.invokeInstanceMethod(tm, "getDeviceIdGemini", new Class[] { int.class },
                            slotIndex);
                } catch (Exception e) {
                    Logger2.e("DeviceDataImpl", e.getMessage());
                }
            }

            if (deviceId != null && deviceId.length() != 0) {
                return deviceId;
            }
            return tm.getDeviceId();
        } catch (SecurityException e) {
            Logger2.logException("DeviceDataImpl", "", e);
        } catch (Exception e) {
            Logger2.logException("DeviceDataImpl", "", e);
        }
        return null;
    }
}

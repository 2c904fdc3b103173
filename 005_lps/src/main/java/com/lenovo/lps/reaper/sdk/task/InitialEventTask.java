/*
 * Builds the "__INITIAL__" event that the inherited save-and-send flow stores. It holds the
 * traffic used since the last collection plus CPU, memory and storage details of the device, at
 * level LV0 whenever a level is configured. setContext must be called before run, since getEvent
 * reads the package name from the context.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.AppSessionManager;
import com.lenovo.lps.reaper.sdk.device.HardwareInfo;
import com.lenovo.lps.reaper.sdk.session.TrafficCounts;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class InitialEventTask extends EventSaveTask {

    private Context context;

    /**
     * Created on first use and then reused by every later instance in the process.
     */
    private static HardwareInfo sDeviceInfo = null;

    public InitialEventTask() {
        this(false);
    }

    public InitialEventTask(boolean immediate) {
        super(immediate);
    }

    @Override
    protected Event getEvent() {
        TrafficCounts delta = AppSessionManager.getInstance().collectTrafficDelta(context);
        long receiveTraffic = 0;
        long sendTraffic = 0;

        // A null delta leaves both counts at 0, and negative counts are clamped to 0; for example
        // rx -5 and tx 300 give 0 and 300.
        if (delta != null) {
            receiveTraffic = delta.getRxBytes() > 0 ? delta.getRxBytes() : 0;
            sendTraffic = delta.getTxBytes() > 0 ? delta.getTxBytes() : 0;
        }


        Level level = ServerConfigStorage.getInstance().lookupValue("__INITIAL__", "initial");
        // Any configured level other than LV0 is replaced by LV0, while a missing level stays
        // null.
        if (level != null) {
            if (level.ordinal() != Level.LV0.ordinal())
                level = Level.LV0;
        }


        ConfigManager configManager = ConfigManager.getInstance();
        if (sDeviceInfo == null)
            sDeviceInfo = new HardwareInfo();
        // 设备硬件信息
        ParamMap activeParamMap = new ParamMap();
        activeParamMap.putExtra("cm", sDeviceInfo.getCpuModel());
        activeParamMap.putExtra("cc", String.valueOf(sDeviceInfo.getCpuCores()));
        activeParamMap.putExtra("maf", sDeviceInfo.getCpuMaxFrequency());
        activeParamMap.putExtra("mif", sDeviceInfo.getCpuMinFrequency());
        activeParamMap.putExtra("tm", sDeviceInfo.getTotalMemory());
        activeParamMap.putExtra("rt", String.valueOf(sDeviceInfo.getRomTotal()));
        activeParamMap.putExtra("ss", String.valueOf(sDeviceInfo.getSdcardSize()));
        activeParamMap.putExtra("sss", String.valueOf(sDeviceInfo.getSecondSdcardSize()));
        // The received byte count is passed as the text value and the sent count as the numeric
        // value.
        return new Event(context.getPackageName(), configManager.getAppToken(), "__INITIAL__",
                "initial", String.valueOf(receiveTraffic), sendTraffic, configManager.getUserId(),
                configManager.getUserIdClass(), level, activeParamMap);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

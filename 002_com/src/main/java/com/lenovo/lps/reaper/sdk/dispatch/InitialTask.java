/*
 * Builds the startup event, which records network traffic since the last collection and a snapshot
 * of device hardware. setContext must be called before the task runs, because both the traffic
 * delta and the package name come from the context. The hardware reader is kept in a static field
 * and created on first use, so later tasks in the same process reuse it.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.HardwareInfo;
import com.lenovo.lps.reaper.sdk.device.AppSessionManager;
import com.lenovo.lps.reaper.sdk.session.TrafficCounts;
import com.lenovo.lps.reaper.sdk.util.Level;

public final class InitialTask extends EventSaveTask {
    private Context                context;
    private static HardwareInfo deviceInfo = null;

    public InitialTask() {
        this(false);
    }

    public InitialTask(boolean storeImmediately) {
        super(storeImmediately);
    }

    @Override
    protected Event getCurrentEvent() {
        long txBytes;
        long rxBytes;
        TrafficCounts trafficSnapshot = AppSessionManager.getInstance().collectTrafficDelta(context);
        if (trafficSnapshot != null) {
            // Negative counts are clamped, so a delta of -40 becomes 0, and a null snapshot gives
            // zero for both counts.
            rxBytes = trafficSnapshot.getRxBytes() > 0 ? trafficSnapshot.getRxBytes() : 0;
            txBytes = trafficSnapshot.getTxBytes() > 0 ? trafficSnapshot.getTxBytes() : 0;
        } else {
            rxBytes = 0;
            txBytes = 0;
        }

        Level priority = com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().findAppEntry("__INITIAL__",
                "initial");
        // Any configured level other than LV0 is forced to LV0, while a null from the lookup stays
        // null.
        if (priority != null && priority.ordinal() != Level.LV0.ordinal()) {
            priority = Level.LV0;
        }

        ConfigManager configInfo = ConfigManager.getInstance();
        if (deviceInfo == null){
            deviceInfo = new HardwareInfo();
        }

        ParamMap extend = new ParamMap();
        // CPU信息
        extend.putExtra("", deviceInfo.getCpuModel());
        // CPU核心数
        extend.putExtra("cc",String.valueOf(deviceInfo.getCpuCores()));
        // CPU核心频率
        extend.putExtra("", deviceInfo.getCpuMaxFrequency());
        extend.putExtra("", deviceInfo.getCpuMinFrequency());
        // 内存大小
        extend.putExtra("", deviceInfo.getTotalMemory());
        // 存储总量
        extend.putExtra("",String.valueOf(deviceInfo.getRomTotal()));

        // Received bytes go into the text field and sent bytes into the numeric field. These are
        // the slots where DetectTask puts its getprop output and 1.0.
        return new Event(context.getPackageName(), configInfo.getAppToken(),
                "__INITIAL__", "initial", String.valueOf(rxBytes), txBytes,
                configInfo.getUserId(), configInfo.getUserIdClass(),
                priority, extend);
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

}

package com.lenovo.lps.reaper.sdk.dispatch;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.device.DeviceHardwareInfo;
import com.lenovo.lps.reaper.sdk.device.ReaperAppManager;
import com.lenovo.lps.reaper.sdk.model.TrafficSnapshot;
import com.lenovo.lps.reaper.sdk.server.ServerConfig;
import com.lenovo.lps.reaper.sdk.util.Priority;

public final class InitialTask extends EventSaveTask {
    private Context                context;
    private static DeviceHardwareInfo deviceInfo = null;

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
        TrafficSnapshot trafficSnapshot = ReaperAppManager.getInstance().getTrafficSnapshot(context);
        if (trafficSnapshot != null) {
            rxBytes = trafficSnapshot.getRxBytes() > 0 ? trafficSnapshot.getRxBytes() : 0;
            txBytes = trafficSnapshot.getTxBytes() > 0 ? trafficSnapshot.getTxBytes() : 0;
        } else {
            rxBytes = 0;
            txBytes = 0;
        }

        Priority priority = ServerConfig.getInstance().findAppEntry("__INITIAL__",
                "initial");
        if (priority != null && priority.ordinal() != Priority.LV0.ordinal()) {
            priority = Priority.LV0;
        }

        ConfigManager configInfo = ConfigManager.getInstance();
        if (deviceInfo == null){
            deviceInfo = new DeviceHardwareInfo();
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

        return new Event(context.getPackageName(), configInfo.getApplicationToken(),
                "__INITIAL__", "initial", String.valueOf(rxBytes), txBytes,
                configInfo.getStoredDeviceId(), configInfo.getStoredDeviceIdBackup(),
                priority, extend);
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

}

/*
 * Reads the installed package's own file path from its ApplicationInfo and looks up one key in the
 * channel map that ChannelInfoReader reads from that file. Both methods return null rather than
 * throw when the path or the map is unavailable.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * apk文件相关工具类
 */
public final class ApkUtils {
    /**
     * 得到apk渠道号
     * 
     * @param channelKey 渠道号表示key
     * @return channel
     */
    public static String getChannelValue(final Context context,
            final String channelKey) {
        String channel = null;
        String apkPath = getApkPath(context);
        // An empty or null path skips the file read entirely, so a missing path and a file with no
        // channel data both end in the null return below.
        Map apkMap = TextUtils.isEmpty(apkPath) ? null
                : com.apkchannel.reader.util.ChannelInfoReader.readMap(new File(apkPath));
        if (apkMap == null) {
            return null;
        }
        channel = (String) apkMap.get(channelKey);
        return channel;
    }

    /**
     * 获得apk 路径
     */
    public static String getApkPath(final Context context) {
        // Any Throwable, including a null context, is swallowed here and reported as a null path.
        try {
            final ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return null;
            }
            return appInfo.sourceDir;
        } catch (final Throwable e) {
        }
        return null;
    }
}

/*
 * Static SDK helpers for reading manifest meta-data, validating user names, detecting companion
 * packages, hashing a signing certificate's public key, launching URLs and reading the build
 * channel. getChannel first scans the tail bytes of the installed APK for a fixed marker and then
 * falls back to the channel map read by ApkUtils. Both sources expect the channel value to follow
 * that same marker. Most methods swallow exceptions and return false, null, 0 or an empty string
 * instead of throwing.
 */
package com.lenovo.lsf.lenovoid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与sdk相关的工具类
 */
public class SdkUtils {

    private static final String TAG = SdkUtils.class.getSimpleName();
    private static int state = 0;

    /**
     * 判断当前的SDK状态是否为默认状态
     */
    public static boolean isDefaultState() {
        return state == 0 ? true : false;
    }

    /**
     * 获取metadata
     */
    public static String getMetaData(final String DataName,
            final Context context) {
        // Same lookup as AppUtils.getMetaData; getAppId in that class calls this copy.
        String value = null;
        try {
            android.content.pm.ApplicationInfo appInfo = context
                    .getPackageManager().getApplicationInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return null;
            } else if (metaData.getString(DataName) == null) {
                return null;
            } else {
                value = metaData.getString(DataName);
            }

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            LenovoLog.info(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {

        }
        return value;
    }

    public static boolean isValidUserName(final String userName) {
        boolean ret = false;

        try {
            // matches() requires the whole input to fit one branch: 11 digits starting with 1,
            // such as "12345678901", or an email-like address. A null input throws inside
            // matcher(), which the catch turns into false.
            final String usernameExp = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            Pattern pattern = Pattern.compile(usernameExp);
            Matcher matcher = pattern.matcher(userName);
            ret = matcher.matches();
        } catch (Exception e) {
            ret = false;
            LenovoLog.error(TAG, "Check userName fail" + e);
        }

        return ret;
    }

    private SdkUtils() {
        // empty
    }
    
    public static boolean isLsfInstalled(final Context context) {
        boolean ret = false;
        try {

            // Running inside the target package itself always reports not installed.
            if (isLsfPackage(context)) {
                ret = false;
                return ret;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
            if (pInfo != null) {
                if (!pInfo.applicationInfo.enabled) {
                    ret = false;
                    return ret;
                }
            }

            // Certain old version-name prefixes also count as not installed. A null versionName
            // throws here and is caught, giving false.
            if (pInfo != null && !pInfo.versionName.startsWith("V3.5.")
                    && !pInfo.versionName.startsWith("V4.0.0.")
                    && !pInfo.versionName.startsWith("V4.0.5.")) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public static boolean isGameCenterInstalled(final Context context) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Same rules as isLsfInstalled: disabled apps and the listed version prefixes give
            // false, and a missing package throws NameNotFoundException, which is caught as false.
            PackageInfo pInfo = pm.getPackageInfo("game_center",
                    PackageManager.GET_SIGNATURES);
            if (pInfo != null) {
                if (!pInfo.applicationInfo.enabled) {
                    ret = false;
                    return ret;
                }
            }

            if (pInfo != null && !pInfo.versionName.startsWith("V3.5.")
                    && !pInfo.versionName.startsWith("V4.0.0.")
                    && !pInfo.versionName.startsWith("V4.0.5.")) {
                ret = true;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Check whether Lenovo Push Engine is installed.
     * 
     * @return boolean
     */
    public static boolean isPushEngineInstalled(final Context context) {
        // Only NameNotFoundException is caught; any other exception from the package manager
        // propagates to the caller.
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.lenovo.leos.pushengine",
                            PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.packageName == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }

    /**
     * Check whether Lenovo Push Setting is installed.
     * 
     * @return boolean
     */
    public static boolean isPushSettingInstalled(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.lenovo.leos.pushsetting",
                            PackageManager.GET_ACTIVITIES);
            if (packageInfo == null || packageInfo.packageName == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }

    public static String getPublicKeyMd5(byte[] signature) {
        try {
            final CertificateFactory certFact = CertificateFactory
                    .getInstance("X.509");
            final X509Certificate cert = (X509Certificate) certFact
                    .generateCertificate(new ByteArrayInputStream(signature));
            // Parses the modulus out of the key's toString text, since that text's layout varies:
            // one form is "modulus: " ended by a newline, the other is "modulus=" ended by a
            // comma. If neither marker is found, the full text is hashed instead.
            String publickey = cert.getPublicKey().toString();
            String key = publickey;

            LenovoLog.info(TAG, "publickey:" + publickey);
            int subIndex = publickey.indexOf("modulus: ");

            if (subIndex > 0) {
                int subEnd = publickey.indexOf("\n",
                        publickey.indexOf("modulus:"));
                key = publickey.substring(subIndex + 9, subEnd);
            } else {
                subIndex = publickey.indexOf("modulus=");
                if (subIndex > 0) {
                    int subEnd = publickey.indexOf(",",
                            publickey.indexOf("modulus="));
                    key = publickey.substring(subIndex + 8, subEnd);
                    LenovoLog.info(TAG, "sub publickey:" + key);
                }
            }
            key = md5Short(key);
            return key;
        } catch (CertificateException e) {
            LenovoLog.debugTagged(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Writes each digest byte as two lowercase hex digits, padding values under 16 with "0", so
     * byte 0x0a becomes "0a" and the hex string is always 32 characters. The substring keeps
     * characters 8 to 23, the middle 16.
     */
    private static String md5Short(final String src) {
        String s = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

            LenovoLog.debugTagged(TAG, e.getMessage());
        }
        if (digest == null) {
            return null;
        }

        try {
            digest.update(src.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] digestBytes = digest.digest();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digestBytes.length; i++) {
            if ((digestBytes[i] & 0xff) < 16) {
                builder.append("0");
            }
            builder.append(Long.toString(digestBytes[i] & 0xff, 16));
        }
        s = builder.toString();
        return s.substring(8, 24);
    }

    /**
     * 检查是否是email
     * 
     * @param user
     * @return boolean
     */
    public static boolean isEmail(final String user) {
        // Any string containing "@" counts, with no further format check; null gives false.
        if (user != null && user.contains("@")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否USS用户
     */
    public static boolean isUssOrEmpty(final String user) {
        // Null and empty both count as true; otherwise "uss123" and "USS9" pass because the prefix
        // check ignores case.
        if (TextUtils.isEmpty(user)) {
            return true;
        } else {
            // Input shorter than three characters, such as "us", gives false.
            String str = user.substring(0, Math.min(3, user.length()));
            return str.equalsIgnoreCase("USS");
        }
    }

    public static boolean isLsfPackage(final Context context) {
        String pkName = context.getPackageName();
        if ("com.lenovo.lsf".equals(pkName)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getSettingsInt(final Context context) {

        int ret = 0;
        try {
            // A context that is not an Activity fails the cast, and that failure, like a missing
            // setting, yields 0.
            ret = Settings.System.getInt(
                    ((Activity) context).getContentResolver(),
                    buildDateTag(),
                    0);
        } catch (Exception exception) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Concatenates year, month and day without padding, and Calendar.MONTH counts from zero, so
     * different dates can produce the same tag text.
     */
    public static String buildDateTag() {
        Calendar Date_Now = Calendar.getInstance();

        StringBuilder timeBuild = new StringBuilder();
        timeBuild.append("LenovoID_");
        timeBuild.append(Date_Now.get(Calendar.YEAR));
        timeBuild.append(Date_Now.get(Calendar.MONTH));
        timeBuild.append(Date_Now.get(Calendar.DAY_OF_MONTH));
        return timeBuild.toString();

    }

    /**
     * 隐式启动
     * @param context context
     * @param urlStr   url
     */
    public static void openUrl(final Context context, final String urlStr) {
        // Any failure, such as no activity handling the URI, is logged and swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(urlStr);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            LenovoLog.debugTagged(TAG, e.getMessage());
        }
    }


    /**
     * 判断是不是一个小屏设备（屏幕对角线小于7英寸）
     * @param activity activity
     * @return boolean
     */
    public static boolean isSmallScreen(final Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);
        // 160 times density gives the physical pixels per inch, so the ratio is the diagonal in
        // inches. For 1080x1920 at density 3, the diagonal is about 2203 px and the threshold is
        // 480, giving about 4.6 inches, which is small.
        double threshold = 160.0F * dm.density;
        if (diagonal / threshold < 7.0) {
            return true;
        } else {
            return false;
        }

    }

    public static long currentTimeSeconds() {
        Time time = new Time();
        time.setToNow();
        long millis = time.toMillis(false);
        // Integer division truncates to whole seconds.
        return millis / 1000L;
    }
    
    
    
    public static List<ResolveInfo> queryActivities(final Context context, final String action) {
        try {
            Intent intent = new Intent(action);
            PackageManager pkm = context.getPackageManager();
            List<ResolveInfo> infos = pkm.queryIntentActivities(intent, 0);
            return infos;
        } catch (Exception e) {
        }
        // Returns null on any exception, as distinct from an empty list when no activity matches.
        return null;
    }
    
    /**
     * 获取打包时渠道号
     */
    public static String getChannel(final Context context) {
        LenovoLog.debug("childChannel-----getChannelString---");
        // The marker in the APK's tail bytes takes priority; the channel map is consulted only
        // when that scan finds nothing, and an empty string means neither source has a channel.
        String v1Channel = readChannelFromApk(context);
        if (!TextUtils.isEmpty(v1Channel)) {
            LenovoLog.debug("childChannel-----v1Channel = " + v1Channel);
            return v1Channel;
        } else {
            String v2Channel = readChannelFromMeta(context);
            if (!TextUtils.isEmpty(v2Channel)) {
                LenovoLog.debug("childChannel-----v2Channel = " + v2Channel);
                return v2Channel;
            }
        }
        return "";
    }

    /**
     * 读取apk version1渠道号
     */
    private static String readChannelFromApk(final Context context) {
        final String channelKey = ".LCdohko_";
        String apk = null;
        String ret = null;
        try {
            String packageName = context.getPackageName();
            apk = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        RandomAccessFile accessFile = null;
        try {
            final int length = 64;
            final int disLength = channelKey.length();
            byte[] bbb = new byte[length];
            accessFile = new RandomAccessFile(apk, "r");

            long total = accessFile.length();
            // Files of 64 bytes or less are never scanned and give null.
            if (total > length) {
                // 从文件末尾向前查找渠道标记
                long offset = total - disLength;
                // Moves back one byte at a time from keyLength bytes before the end, so the marker
                // must start within the last 63 bytes. For example, with a 9-character key, a file
                // of 1000 bytes tests offsets 991 down to 937.
                while (offset > total - length) {
                    accessFile.seek(offset);
                    int maxToRead = (int) Math.min(length, total - offset);
                    accessFile.read(bbb, 0, maxToRead);
                    String text = new String(bbb);
                    if (text.startsWith(channelKey)) {
                        // The channel runs from just after the marker to the end of the file. If
                        // the file ends with the marker plus "abc", the match is at offset
                        // total-12, maxToRead is 12, and the substring (9, 12) gives "abc".
                        ret = text.substring(disLength, maxToRead);
                        break;
                    } else {
                        offset--;
                    }
                }
            }
            return ret;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * 读取apk version2 渠道号
     */
    private static String readChannelFromMeta(final Context context) {
        final String channelKey = "channel";
        final String channelKeyValue = ".LCdohko_";
        try {
            String channel = ApkUtils.getChannelValue(context, channelKey);
            if (TextUtils.isEmpty(channel)) {
                return "";
            }
            // A value without the marker prefix is treated as no channel and gives an empty
            // string.
            if (channel.startsWith(channelKeyValue)) {
                return channel.substring(channelKeyValue.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

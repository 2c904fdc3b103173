/*
 * Reads small text files from fixed paths and turns them into SDK data: raw system info, per-app
 * config text, a comma-separated cid record, and a Base64-encoded JSON auth record that becomes a
 * PayStrInfo and may override Constants.SAASAUTH_URL. Every lookup except getSystemInfo builds its
 * path from getSDPath and passes it to readSDFile. readSDFile returns null for a missing file and
 * otherwise the file's lines joined with no separators. Parse failures are caught and printed, and
 * the lookup returns null instead of throwing.
 */
package com.veltefen.messagesdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.veltefen.messagesdk.Constants;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.PayStrInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class FileAccess {
    private static String Tag = "FileAccess";

    public static String getSystemInfo() {
        return readSDFile("/system/hmcp-info");
    }

    public static CidInfo getCidInfo(String cid) {
        String sdPath = getSDPath();
        String ci = String.format("", cid);
        String filePath = sdPath + ci;
        String content = readSDFile(filePath);
        // Null means the file is missing and an empty string means it is empty; either way there
        // is nothing to split.
        if (content == null || content.equals("")) {
            return null;
        }
        CidInfo cidInfo = null;
        try {
            // Splits at the first and last commas: "a,b,c" gives "a", "b", "c", and "a,b,c,d"
            // gives appTicket "b,c". With one comma, as in "a,b", substring(2,1) throws, and with
            // no comma substring(0,-1) throws, so the catch leaves cidInfo null.
            String appId = content.substring(0, content.indexOf(","));
            String appTicket = content.substring(content.indexOf(",") + 1, content.lastIndexOf(","));
            String payStr = content.substring(content.lastIndexOf(",") + 1);
            cidInfo = new CidInfo(appId, appTicket, payStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cidInfo;
    }

    public static String getConfigInfo(String appId) {
        String sdPath = getSDPath();
        String configFileName = String.format("/hmcp-apkinfos/%s.info", appId);
        // If storage is not mounted, sdPath is null and the concatenation yields a path starting
        // with the text "null".
        String filePath = sdPath + configFileName;
        String config = readSDFile(filePath);
        return config;
    }

    public static PayStrInfo getOtherInfo(String appId) {
        String sdPath = getSDPath();
        String authInfoName = String.format("/hmcp-apkinfos/AuthInfo/%s-AuthInfo.info", appId);
        String filePath = sdPath + authInfoName;
        String authInfo = readSDFile(filePath);
        PayStrInfo info = null;
        if (!TextUtils.isEmpty(authInfo)) {
            try {
                // Decodes with the platform default charset; malformed Base64 or JSON throws into
                // the catch below, so info stays null.
                String temp = new String(Base64.decode(authInfo.getBytes(), Base64.DEFAULT));
                JSONObject authjson = new JSONObject(temp);
                String authUrl = authjson.optString("authUrl");
                // optString gives "" and optInt gives 0 for missing keys, so a record without
                // these keys still produces a PayStrInfo.
                int clientType = authjson.optInt("clientType",0);
                String payStr = authjson.optString("payStr");

                info = new PayStrInfo(clientType, payStr);
                // 如果本地配置了鉴权地址，使用本地配置
                if (!TextUtils.isEmpty(authUrl)) {
                    // Overwrites a shared static, so every later reader of SAASAUTH_URL in the
                    // process sees the locally configured address.
                    Constants.SAASAUTH_URL = authUrl;
                }
                Log.d(Tag, "authUrl:" + Constants.SAASAUTH_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return info;
    }

    /**
     * readLine strips line endings, so a file holding "ab" and "cd" on two lines returns "abcd".
     * An empty file returns "", and an IOException partway through returns the text read so far.
     */
    public static String readSDFile(String path) {
        String content = "";
        File f = new File(path);
        if (!f.exists()) {
            Log.e(Tag, path + " no exists");
            return null;
        }

        BufferedReader reader = null;
        StringBuffer strbuf = new StringBuffer();
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            while ((line = reader.readLine()) != null) {
                strbuf.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }

        content = strbuf.toString();

        return content;
    }

    /**
     * Returns null when external storage is not mounted, so callers' concatenated paths then start
     * with "null".
     */
    public static String getSDPath() {
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
        }
        return sdDir;
    }
}

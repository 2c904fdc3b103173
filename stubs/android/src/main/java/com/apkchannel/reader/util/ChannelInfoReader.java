package com.apkchannel.reader.util;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the channel-reader library that the account SDK names (no served artifact):
 * reads the channel values that packaging wrote into an APK, here as a JSON object in the
 * APK's zip comment ({"channel": ".LCdohko_xyz"}).
 */
public final class ChannelInfoReader {
    private static final int END_RECORD = 0x06054b50;
    private static final int END_RECORD_SIZE = 22;

    private ChannelInfoReader() {
    }

    /** The values, or null when the file has no such comment or can't be read. */
    public static Map<String, String> readMap(File apk) {
        try {
            RandomAccessFile file = new RandomAccessFile(apk, "r");
            try {
                long length = file.length();
                // the end record sits in the last 22 bytes plus a comment of up to 64 KiB
                for (long pos = length - END_RECORD_SIZE; pos >= 0 && pos >= length - END_RECORD_SIZE - 0xffff; pos--) {
                    file.seek(pos);
                    if (Integer.reverseBytes(file.readInt()) != END_RECORD) {
                        continue;
                    }
                    file.seek(pos + 20);
                    int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                    byte[] comment = new byte[commentLength];
                    file.readFully(comment);
                    JSONObject json = new JSONObject(new String(comment, "UTF-8"));
                    Map<String, String> map = new HashMap<String, String>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                        String key = keys.next();
                        map.put(key, json.getString(key));
                    }
                    return map;
                }
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // not an APK with channel values
        }
        return null;
    }
}

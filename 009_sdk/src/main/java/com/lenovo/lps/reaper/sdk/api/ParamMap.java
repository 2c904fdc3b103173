/*
 * Stores up to five numbered custom parameters as parallel name and value arrays, plus an
 * insertion-ordered map of extra key/value pairs. put checks that the index is 1 to 5 and that
 * name and value are non-null, then truncates both through revise and stores them at index minus
 * one. copy rebuilds a new instance through put and putExtra, so each parameter keeps its slot.
 * The getters return "" rather than null for an out-of-range index or an unset slot.
 */
package com.lenovo.lps.reaper.sdk.api;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ParamMap {
    private static final String TAG = "ParamMap";

    /**
     * These indexes are one-based; put, getName and getValue subtract one to reach the array slot.
     */
    public static final int PARAM_INDEX_1 = 1;

    public static final int PARAM_INDEX_2 = 2;

    public static final int PARAM_INDEX_3 = 3;

    public static final int PARAM_INDEX_4 = 4;

    public static final int PARAM_INDEX_5 = 5;

    public static final String SPECIAL_EXTRA_PARAM_TOKEN = "SPECIAL_TOKEN";
    public static final String SPECIAL_EXTRA_PARAM_CHANNEL = "SPECIAL_CHANNEL";
    public static final String SPECIAL_EXTRA_PARAM_VNAME = "SPECIAL_V_NAME";
    public static final String SPECIAL_EXTRA_PARAM_VCODE = "SPECIAL_V_CODE";

    /**
     * Slot i holds parameter number i+1, and null means unset.
     */
    private String[] name = new String[5];

    private String[] value = new String[5];

    /**
     * A LinkedHashMap keeps the extras in insertion order, which copy reproduces.
     */
    private Map extraParams = new LinkedHashMap();

    public ParamMap copy() {
        ParamMap paramMap = new ParamMap();
        // A slot whose name is null or empty is skipped, and its value is dropped with it.
        for (int i = 0; i < 5; i++) {
            if (name[i] != null && name[i].length() != 0) {
                paramMap.put(i + 1, name[i], value[i]);
            }
        }
        Set entries = extraParams.entrySet();
        // The casts require every extra key and value to be a String, since putExtras accepts any
        // Map.
        for (Map.Entry entry : (Set<Map.Entry>) entries) {
            paramMap.putExtra((String) entry.getKey(), (String) entry.getValue());
        }
        return paramMap;
    }

    /**
     * 添加自定义参数
     * 
     * @param index 参数编号，从1到5
     * @param name 参数名称
     * @param value 参数值
     * @return true：成功; false：失败
     */
    public boolean put(int index, String name, String value) {
        try {
            if (!check(index, name, value)) {
                return false;
            } else {
                // Names are cut to 128 characters and values to 512; for example, a 600-character
                // value is stored as its first 512.
                this.name[index - 1] = revise(name, 128);
                this.value[index - 1] = revise(value, 512);
                return true;
            }
        } catch (Exception e) {
            // Any exception is logged and reported as false, the same result as failed validation.
            Logger.errorTagged(TAG, "ParamMap.put Exception: " + e.getMessage(), e);
        }
        return false;
    }

    public String putExtra(String key, String value) {
        // Returns the value previously stored under the key, or null if there was none.
        return (String) extraParams.put(key, value);
    }

    public void putExtras(Map map) {
        extraParams.putAll(map);
    }

    public void clear() {
        // Fresh arrays are allocated, so every slot reads as unset afterwards.
        name = new String[5];
        value = new String[5];
        extraParams.clear();
    }

    /**
     * 判断自定义参数是否为空
     * 
     * @return true 为空，false 不为空
     */
    public boolean isEmpty() {
        // Only the names are checked, so extras alone, or a value stored under an empty name,
        // still count as empty.
        for (int i = 0; i < 5; i++) {
            if (name[i] != null && name[i].length() != 0) {
                return false;
            }
        }
        return true;
    }

    public String getName(int index) {
        if (index <= 0 || index > 5) {
            return "";
        }
        if (name[index - 1] == null) {
            return "";
        }
        return name[index - 1];
    }

    public String getValue(int index) {
        if (index <= 0 || index > 5) {
            return "";
        }
        if (value[index - 1] == null) {
            return "";
        }
        return value[index - 1];
    }

    /**
     * Returns the live map, so changes made by the caller affect this instance.
     */
    public Map getExtraParams() {
        return extraParams;
    }

    private boolean check(int index, String name, String value) {
        if (index <= 0 || index > 5) {
            Logger.warningTagged(TAG,
                    String.format("index of custom parameter should greater than %s and less than %s.", 0, 6));
            return false;
        }

        // Only null is rejected; an empty string passes.
        if (name == null) {
            Logger.warningTagged(TAG, "name of custom parameter should not be null or empty.");
            return false;
        }

        if (value == null) {
            Logger.warningTagged(TAG, "value of custom parameter should not be null or empty.");
            return false;
        }

        return true;
    }

    /**
     * Returns the first len characters when the input is longer, and otherwise the input
     * unchanged.
     */
    private String revise(String value, int len) {
        try {
            if (value.length() > len) {
                Log.e("ParamMap", "Each length of parameters value should less than 128 character, or will be CUT");
                return value.substring(0, len);
            }
        } catch (Exception e) {
        }
        return value;
    }
}

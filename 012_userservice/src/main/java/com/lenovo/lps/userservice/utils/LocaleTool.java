/*
 * Turns a language tag such as "en-us" or "zh_CN" into a Locale. It normalizes the separators and
 * the letter case, and it returns null for anything it cannot map.
 */
package com.lenovo.lps.userservice.utils;

import com.lenovo.lps.log.Log;

import java.util.Locale;

/**
 * <p>
 * Title: locale工具类
 * </p>
 */
public class LocaleTool {
	private static Log log = Log.getInstance(LocaleTool.class);

	/**
	 * 解析en-us字符串到Locale格式
	 * 
	 * @param localeStr
	 *            字符串格式的locale
	 */
	public static Locale parseLocale(String localeStr) {
        if(localeStr == null || localeStr.length() == 0) {
            return null;
        }
        // Hyphens become underscores so both separator styles split the same way. For example,
        // "en-us" becomes ["en","us"] and then Locale("en","US").
        localeStr = localeStr.replace('-', '_');
        String[] strs = localeStr.split("_");
        try {
            // Only one to three parts are handled. Four or more parts fall through to the null
            // return.
            if(strs.length == 1) {
                return new Locale(strs[0].toLowerCase());
            } else if(strs.length == 2) {
                return new Locale(strs[0].toLowerCase(), strs[1].toUpperCase());
            } else if(strs.length == 3) {
                return new Locale(strs[0].toLowerCase(), strs[1].toUpperCase(), strs[2]);
            }
        } catch(Exception ee) {
            log.error("lang = " + localeStr, ee);
        }
        return null;
	}
}

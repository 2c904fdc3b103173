/*
 * formatStr resolves a string resource by name through ResourceProxy and fills in its placeholder;
 * feeToRNY builds on it to show fen amounts. textColorChange returns a SpannableString with a
 * colour span over each match.
 */
package com.lenovo.payplus.uitils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.Map;

/**
 * Text of the cashier's views: string resources filled in with values, and coloured parts.
 */
public final class SpannableUtils {

    /**
     * The string resource of that name with its %s filled in.
     */
    public static String formatStr(Context context, String resName, String value) {
        return formatStr(context, ResourceProxy.getString(context, resName), value);
    }

    public static String formatStr(Context context, int resId, String value) {
        return String.format(context.getString(resId), value);
    }

    /**
     * Colours each occurrence of every key of colors (text to "#rrggbb").
     */
    public static CharSequence textColorChange(String text, Map<String, String> colors) {
        SpannableString span = new SpannableString(text);
        for (Map.Entry<String, String> e : colors.entrySet()) {
            // An empty key is skipped, since it would match at every index. Searching from i + 1
            // also finds overlapping matches, so "aa" in "aaa" matches at 0 and at 1.
            for (int i = text.indexOf(e.getKey()); i >= 0 && e.getKey().length() > 0; i = text.indexOf(e.getKey(), i + 1)) {
                // Color.parseColor throws IllegalArgumentException for a colour string it can't
                // parse.
                span.setSpan(new ForegroundColorSpan(Color.parseColor(e.getValue())), i, i + e.getKey().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * A fee in fen shown in yuan through the string resource of that name, e.g. 1250 as "12.50".
     */
    public static String feeToRNY(Context context, String resName, int fee) {
        // Locale.US keeps the decimal point a dot whatever the device locale. For example, 5 /
        // 100f is 0.05, shown as "0.05".
        return formatStr(context, resName, String.format(Locale.US, "%.2f", fee / 100f));
    }
}

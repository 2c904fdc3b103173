/*
 * Thin factories over Toast.makeText that do not show the toast; callers must call show().
 */
package com.lenovo.pop.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	private ToastUtil() {
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId) {
		// Both short forms use LENGTH_SHORT.
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast create(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}

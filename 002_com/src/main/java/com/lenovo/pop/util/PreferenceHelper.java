/*
 * Holds one shared preferences file for the SDK; init must run before readObject, which reads the
 * static field directly.
 */
package com.lenovo.pop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * The SDK's shared preferences; objects are stored as Base64 of their Java serialization.
 */
public final class PreferenceHelper {
	public static SharedPreferences preferences;

	public static void init(Context context) {
		if (preferences == null) {
			// The application context is used so the kept reference does not hold an Activity;
			// later init calls keep the first file.
			preferences = context.getApplicationContext().getSharedPreferences("lenovo_pay_sdk", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Returns null when nothing is stored under the key or it no longer reads back.
	 */
	public static Object readObject(String key) {
		String encoded = preferences.getString(key, null);
		if (encoded == null) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, 0))).readObject();
		} catch (Exception e) {
			return null;
		}
	}
}

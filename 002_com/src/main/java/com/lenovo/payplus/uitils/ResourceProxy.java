/*
 * Looks up resource ids by name at runtime, always in the package of the given Context. Each typed
 * getter passes its resource type to getResource. For example, getLayout(ctx, "main") asks for
 * getIdentifier("main", "layout", package name).
 */
package com.lenovo.payplus.uitils;

import android.content.Context;

public class ResourceProxy {

	@SuppressWarnings("unused")
	private ResourceProxy() {
	}
	
	/**
	 * Returns -1 for a null context or type. When no resource of that type and name exists, it
	 * returns 0, as getIdentifier does.
	 */
	public static int getResource(Context context, String keyName,
			String resName) {
		if (context == null || keyName == null) {
			return -1;
		}
		return context.getResources().getIdentifier(resName, keyName,
				context.getPackageName());
	}

	public static int getId(Context context, String resName) {
		// This check also covers resName, which getResource does not test itself; each typed
		// getter repeats it.
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "id", resName);
	}

	public static int getString(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "string", resName);
	}

	public static int getLayout(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "layout", resName);
	}

	public static int getDrawable(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "drawable", resName);
	}

	public static int getStyle(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "style", resName);
	}

	public static int getColor(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "color", resName);
	}

	public static int getDimen(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "dimen", resName);
	}

	public static int getArray(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "array", resName);
	}

	public static int getAnim(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "anim", resName);
	}
	
	public static int getRaw(Context context, String resName) {
		if (context == null || resName == null) {
			return -1;
		}
		return getResource(context, "raw", resName);
	}
}

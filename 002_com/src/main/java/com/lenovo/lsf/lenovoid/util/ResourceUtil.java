/*
 * Turns a resource name into its id. Each method fixes the resource type (drawable, id or string)
 * and passes it with the name to ResourceLookup.getIdentifierRaw.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

/** Resource ids by full name. */
public final class ResourceUtil {
	private ResourceUtil() {
	}

	public static int getDrawableRes(Context context, String name) {
		return ResourceLookup.getIdentifierRaw(context, "drawable", name);
	}

	public static int getIdRes(Context context, String name) {
		return ResourceLookup.getIdentifierRaw(context, "id", name);
	}

	public static int getStringRes(Context context, String name) {
		return ResourceLookup.getIdentifierRaw(context, "string", name);
	}
}

/*
 * Resolves resource ids by name in the calling app's package, either with or without the library's
 * fixed name prefix.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

/**
 * R索引查询
 */
public final class ResourceLookup {
	public static int getIdentifier(Context context, String type, String name) {
		if (context == null) {
			LenovoLog.error("ResourceProxy", " getIdentifier : context is null");
			return -1;
		}
		// Every type except "id" gets the fixed prefix, so a layout named "login" is looked up
		// under the prefixed name. Resources.getIdentifier returns 0 when nothing matches, which
		// differs from the -1 returned for a null context.
		if (!"id".equals(type)) {
			name = "com_lenovo_lsf_" + name;
		}
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getIdentifierRaw(Context context, String type, String name) {
		if (context == null) {
			return -1;
		}
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}

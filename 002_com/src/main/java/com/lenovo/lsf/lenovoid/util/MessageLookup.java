/*
 * Looks up a string resource by name at run time through ResourceLookup and returns its text.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;

public final class MessageLookup {
	private MessageLookup() {
	}

	/** The text of string resource com_lenovo_lsf_&lt;name&gt;. */
	public static String getMessage(Context context, String name) {
		return context.getString(ResourceLookup.getIdentifier(context, "string", name));
	}
}

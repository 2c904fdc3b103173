/*
 * Every lookup goes through ResourceProxy.getResource; the helpers only fix the type, such as
 * layout, string or id.
 */
package com.lenovo.pop.util;

import android.content.Context;

import com.lenovo.payplus.uitils.ResourceProxy;

/** Resource ids by their full name, looked up by the cashier's ResourceProxy. */
public final class ResourceProxy2 {
	private ResourceProxy2() {
	}

	/**
	 * Takes the type and the name separately, for example type "layout" and a layout's name.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		return ResourceProxy.getResource(context, type, name);
	}

	public static int getResourceId(Context context, String type, String name) {
		// Same as getIdentifier; both names call one lookup.
		return getIdentifier(context, type, name);
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, "layout", name);
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, "string", name);
	}

	public static int getViewId(Context context, String name) {
		return getIdentifier(context, "id", name);
	}
}

/*
 * Wraps app-op checks for the calling app and reports whether a MIUI version property is set.
 * checkOp asks AppOpsManager about this process's uid and package, and checkOpPermission just
 * forwards to it.
 */
package com.lenovo.lsf.lenovoid.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;

/** App-op checks (20 = send SMS, 24 = draw overlays); 0 means allowed. */
public final class PermissionUtil {
	private PermissionUtil() {
	}

	public static int checkOp(Context context, int op) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// checkOpNoThrow returns a mode value instead of throwing SecurityException when the op is
		// denied.
		return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
	}

	public static int checkOpPermission(Context context, int op) {
		return checkOp(context, op);
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
	}
}

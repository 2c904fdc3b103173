/*
 * Thin delegates to ToastDialog, so dp sizes and the status bar height match what the login SDK's
 * own dialogs use.
 */
package com.lenovo.payplus.uitils;

import android.content.Context;

import com.lenovo.lsf.lenovoid.ui.ToastDialog;

/**
 * Screen measures, as the login SDK's ToastDialog computes them.
 */
public final class Uitils {

    /**
     * dp to pixels.
     */
    public static int getDensityDimen(Context context, int unit) {
        return ToastDialog.getDensityDimen(context, unit);
    }

    public static int getStatusbarHeight(Context context) {
        return ToastDialog.getStatusbarHeight(context);
    }
}

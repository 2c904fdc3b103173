/*
 * A transparent, centred dialog reused in two states: a loading state with a progress bar and
 * message, and a result state with an icon and message. Both show methods post their work to the
 * main looper, so they can be called from any thread. They take a string resource name, not a
 * numeric id, and resolve it through ResourceProxy2. The status bar height is computed once,
 * cached in a static field and used to lift the dialog upward.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.pop.util.ResourceProxy2;

public class PayDialog extends Dialog {
    private ProgressBar pay_dialog_pd;
    private TextView pay_dialog_tv;
    private ImageView pay_dialog_ic;

    public PayDialog(Context context) {
        super(context);
        setContentView(ResourceProxy2.getLayoutId(context, "com_lenovo_id_loading_dialog"));
        Window window = getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A negative y offset under CENTER gravity moves the dialog up by the status bar height,
        // e.g. a 72 px status bar gives y = -72.
        lp.y = -getStatusbarHeight(context);
        window.setAttributes(lp);

        pay_dialog_pd = findView("com_lenovo_pay_dialog_pb");
        pay_dialog_tv = findView("com_lenovo_pay_dialog_tv");
        pay_dialog_ic = findView("com_lenovo_pay_dialog_ic");
        setCanceledOnTouchOutside(false);
    }

    /**
     * stringId is a resource name; show() is called even if the dialog is already visible.
     */
    public void showLoading(final String stringId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                String loading_msg = getContext().getResources().getString(ResourceProxy2.getStringId(getContext(), stringId));
                pay_dialog_pd.setVisibility(View.VISIBLE);
                pay_dialog_ic.setVisibility(View.GONE);
                pay_dialog_tv.setText(loading_msg);
                show();
            }
        });
    }

    public void showToast(final String stringId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Looked up on the main thread inside the runnable, like the view changes that
                // follow.
                String toast_msg = getContext().getResources().getString(ResourceProxy2.getStringId(getContext(), stringId));
                pay_dialog_pd.setVisibility(View.GONE);
                pay_dialog_ic.setVisibility(View.VISIBLE);
                pay_dialog_tv.setText(toast_msg);
                // Only shown when hidden, so going from loading to result reuses the same window.
                if (!isShowing()) {
                    show();
                }
            }
        });
    }

    /**
     * T is inferred from the field being assigned; a layout view of another type fails with
     * ClassCastException at that assignment.
     */
    private <T extends View> T findView(String idStr) {
        return (T) findViewById(ResourceProxy2.getViewId(getContext(), idStr));
    }


    /**
     * -1 marks the height as not yet computed; after the first call it holds a positive pixel
     * value for the life of the process.
     */
    private static int sStatusbarHeight = -1;
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;

    /**
     * Worked: if the "status_bar_height" dimen is missing or 0, the fallback is 18 dp, which at
     * density 2.0 gives 36 px. The context of the first call decides the cached value.
     */
    public static int getStatusbarHeight(Context context) {
        if (sStatusbarHeight < 0) {
            int result = 0;
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resId > 0) {
                result = context.getResources().getDimensionPixelSize(resId);
            }
            if (result > 0) {
                sStatusbarHeight = result;
            } else {
                sStatusbarHeight = getDensityDimen(context, UI_DEFAULT_STATUSBAR_HEIGHT);
            }
        }
        return sStatusbarHeight;
    }

    public static int getDensityDimen(Context context, int defDP) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounded to the nearest pixel, e.g. 18 * 1.5 = 27 and 18 * 2.75 = 49.5, which rounds to
        // 50.
        return Math.round(defDP * displayMetrics.density);
    }

}

/*
 * Shows a centred dialog with a transparent background and one line of text, which closes itself
 * about two seconds after showToast and can then notify a callback. The constructor inflates the
 * layout by name through ResourceProxy2. It also moves the window up by the status bar height,
 * which getStatusbarHeight computes once and caches in a static field shared by every instance.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.pop.util.ResourceProxy2;

public class ToastDialog extends Dialog {
	private TextView pay_dialog_tv;
	private Activity context;

	public ToastDialog(Activity context) {
		super(context);
		this.context = context;
		setContentView(ResourceProxy2.getLayoutId(context, "com_lenovo_toast_dialog"));

		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		// shift up so the dialog is centred below the status bar
		wl.y = -getStatusbarHeight(context);
		window.setAttributes(wl);

		pay_dialog_tv = (TextView) findView("com_lenovo_toast_dialog_tv");

		setCanceledOnTouchOutside(false);
	}

	/**
	 * If the dialog is already up, the text stays as it was, yet a new dismiss timer is still
	 * posted, so each call queues its own dismiss and callback. The callback gets an empty Message
	 * from a main-looper handler, so it always runs on the main thread, even when the dismiss was
	 * skipped.
	 */
	public void showToast(String toast, final Handler.Callback callback) {
		if (context != null && !context.isFinishing()) {
			if (!isShowing()) {
				pay_dialog_tv.setText(toast);
				if (!isShowing()) {
					show();
				}
			}
		}

		if (context != null && !context.isFinishing()) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShowing() && !context.isFinishing()) {
						dismiss();
					}
					if (callback != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								callback.handleMessage(handler.obtainMessage());
							}
						}, 200);
					}
				}
			}, 2000);
		}
	}

	/**
	 * Looks up the view id from its resource name at run time. The unchecked cast means a wrong
	 * view type only fails at the caller's assignment.
	 */
	private <T extends View> T findView(String idName) {
		Context cxt = this.getContext();
		int viewId = ResourceProxy2.getViewId(cxt, idName);
		Object view = findViewById(viewId);

		@SuppressWarnings("unchecked")
		T tmp = (T) view;
		return tmp;
	}

	/**
	 * -1 means not yet measured. Any value of 0 or more is returned as is, so the first successful
	 * lookup holds for the life of the process.
	 */
	private static int sStatusbarHeight = -1;
	public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;

	public static int getStatusbarHeight(Context context) {
		if (sStatusbarHeight >= 0) {
			return sStatusbarHeight;
		}

		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}

		if (statusBarHeight > 0) {
			sStatusbarHeight = statusBarHeight;
			return statusBarHeight;
		}

		// The fallback is 18 dp turned into pixels. For example, a density of 2.0 gives round(18 ×
		// 2.0) = 36 px.
		sStatusbarHeight = getDensityDimen(context, UI_DEFAULT_STATUSBAR_HEIGHT);
		return sStatusbarHeight;
	}

	public static int getDensityDimen(Context context, int unit) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(unit * density);
	}
}

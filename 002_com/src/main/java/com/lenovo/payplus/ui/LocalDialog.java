/*
 * Centred dialog with two modes: showLoading shows a spinner with a message and stays up, while
 * showToast shows an icon with a message and closes itself. Both resolve the message from a string
 * resource name and skip work when the activity is finishing. showToast dismisses after 2000 ms on
 * the main thread and, if a callback is given, invokes it 200 ms later, so the caller learns when
 * the toast is gone. setVisiableIcon hides the icon frame for a text-only look until the next show
 * call restores it.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplus.uitils.Uitils;

/**
 * 自定义的风格 通知栏
 */
public class LocalDialog extends Dialog {

    private ProgressBar pay_dialog_pd;
    private Activity context;

    /**
     * 消息显示
     */
    private TextView pay_dialog_tv;
    /**
     * 最外部的本体框,用来调控整个布局的显示状况
     */
    private FrameLayout com_lenovo_pay_dialog_ff;
    private ImageView pay_dialog_ic;

    public LocalDialog(Activity context) {
        super(context);
        this.context = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_loading_dialog"));
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = -Uitils.getStatusbarHeight(context);
        dialogWindow.setAttributes(lp);

        com_lenovo_pay_dialog_ff = findView("com_lenovo_pay_dialog_ff");
        pay_dialog_pd = findView("com_lenovo_pay_dialog_pb");
        pay_dialog_tv = findView("com_lenovo_pay_dialog_tv");
        pay_dialog_ic = findView("com_lenovo_pay_dialog_ic");
        setCanceledOnTouchOutside(false);

    }


    public void showLoading(String stringId) {
        if (context == null || context.isFinishing())
            return;
        if (!isShowing()) {
            String message = getContext().getResources().getString(ResourceProxy.getString(getContext(), stringId));
            // The frame may have been hidden by setVisiableIcon, so each show makes it visible
            // again and restores the bottom padding that hiding removed.
            com_lenovo_pay_dialog_ff.setVisibility(View.VISIBLE);
            pay_dialog_pd.setVisibility(View.VISIBLE);
            pay_dialog_ic.setVisibility(View.GONE);
            pay_dialog_tv.setText(message);
            pay_dialog_tv.setPadding(0, 0, 0, Uitils.getDensityDimen(context, 20));
            show();
        }
    }

    public void setVisiableIcon(boolean isVisiable) {
        if (com_lenovo_pay_dialog_ff != null)
            com_lenovo_pay_dialog_ff.setVisibility(isVisiable ? View.VISIBLE : View.GONE);

        //隐藏时多余内边距去掉
        if (pay_dialog_tv != null && !isVisiable)
            pay_dialog_tv.setPadding(0, 0, 0, 0);
    }

    public void showToast(String stringId, final Handler.Callback call) {
        if (context == null || context.isFinishing())
            return;
        // If the dialog is already showing, its content is left unchanged, but the timed dismissal
        // below is still scheduled.
        if (!isShowing()) {
            String message = getContext().getResources().getString(ResourceProxy.getString(getContext(), stringId));
            com_lenovo_pay_dialog_ff.setVisibility(View.VISIBLE);
            pay_dialog_pd.setVisibility(View.GONE);
            pay_dialog_ic.setVisibility(View.VISIBLE);
            pay_dialog_tv.setText(message);
            pay_dialog_tv.setPadding(0, 0, 0, Uitils.getDensityDimen(context, 20));
            if (!isShowing())
                show();
        }

        if (context == null || context.isFinishing())
            return;

        // A main-looper Handler makes the dismissal and the callback run on the UI thread even
        // when showToast is called from another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Timeline: the dialog closes about 2000 ms after the call, and the callback fires
                // about 200 ms after that, roughly 2200 ms in total.
                LocalDialog.this.dismiss();
                if (call != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            {
                                // The callback gets a blank Message from this handler with no
                                // fields set, so receivers can treat it only as a signal.
                                Message message = handler.obtainMessage();
                                call.handleMessage(message);
                            }
                        }
                    }, 200);
                }


            }
        }, 2000);

    }

    private <T extends View> T findView(String resourceName) {
        return (T) this.findViewById(ResourceProxy.getId(getContext(), resourceName));
    }

}

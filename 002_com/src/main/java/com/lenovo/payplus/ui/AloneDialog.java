/*
 * Loading dialog with a spinner and a message, built from a layout and view ids looked up by
 * resource name through ResourceProxy; touching outside does not dismiss it.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplus.uitils.Uitils;

/**
 * 自定义的风格  显示不消失的 loading样式
 */
public class AloneDialog extends Dialog {

    private ProgressBar pay_dialog_pd;
    private Activity context;
    /**
     * 消息显示
     */
    private TextView pay_dialog_tv;


    public AloneDialog(Activity context) {
        super(context);
        this.context = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_alone_loading_dialog"));
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Offsets the centred window by the negative status-bar height, as LocalDialog also does.
        lp.y = -Uitils.getStatusbarHeight(context);
        dialogWindow.setAttributes(lp);

        pay_dialog_pd = findView("com_lenovo_pay_alone_dialog_pb");
        pay_dialog_tv = findView("com_lenovo_pay_alone_dialog_tv");
        setCanceledOnTouchOutside(false);

    }


    public void showLoading(String msg) {
        // Nothing is shown when the activity is absent or finishing.
        if (context == null || context.isFinishing())
            return;
        // While the dialog is already showing, the call is ignored, so the first message stays
        // until it is dismissed.
        if (!isShowing()) {
            // msg is a string resource name, turned into an id by ResourceProxy and then into
            // text.
            String strMsg = getContext().getResources().getString(ResourceProxy.getString(getContext(), msg));
            pay_dialog_pd.setVisibility(View.VISIBLE);
            pay_dialog_tv.setText(strMsg);
            show();
        }
    }

    private <T extends View> T findView(String resourceName) {
        return (T) this.findViewById(ResourceProxy.getId(getContext(), resourceName));
    }

}

/*
 * Wraps a themed Dialog that shows an image, a message and one confirm button, configured through
 * chained setters that return this. Texts and images are given either as resource names resolved
 * through ResourceProxy or as resource ids. By default the button only dismisses the dialog, and
 * setOnSureEvent swaps in the caller's listener. show and dismiss do nothing while the activity is
 * finishing.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.payplus.action.DialogClickListener;
import com.lenovo.payplus.listener.MyClickListener;
import com.lenovo.payplus.uitils.ResourceProxy;

public class MessageDialog {

    private Activity context;
    private Dialog dialog;
    private TextView messageTV, sureBtn;
    private ImageView com_lenovo_iv_dialog_state;

    public MessageDialog(Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(ResourceProxy.getLayout(context, "com_lenovo_pay_message_dialog"), null);
        dialog = new Dialog(context, ResourceProxy.getStyle(context, "com_lenovo_pay_theme_dialog"));
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        com_lenovo_iv_dialog_state = (ImageView) dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_iv_dialog_state"));
        messageTV = (TextView) dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_tv_dialog_state"));
        sureBtn = (TextView) dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_tv_dialog_ok"));
        // Default handler: MyClickListener dismisses the dialog, and the empty onDlgClick adds
        // nothing more.
        sureBtn.setOnClickListener(new MyClickListener(dialog) {
            @Override
            public void onDlgClick(View v) {
            }
        });
    }

    public MessageDialog setMessage(String message) {
        messageTV.setText(ResourceProxy.getString(context, message));
        return this;
    }

    public MessageDialog setMessage(int resId) {
        messageTV.setText(resId);
        return this;
    }

    public MessageDialog setBtnText(int resId) {
        sureBtn.setText(resId);
        return this;
    }

    public MessageDialog setBtnText(String resId) {
        sureBtn.setText(ResourceProxy.getString(context, resId));
        return this;
    }

    public MessageDialog setImage(String resId) {
        com_lenovo_iv_dialog_state.setImageResource(ResourceProxy.getDrawable(context, resId));
        return this;
    }

    public MessageDialog setOnSureEvent(DialogClickListener clickListener) {
        // The listener receives the dialog before it is installed, so it can dismiss it on click.
        clickListener.setDialog(dialog);
        sureBtn.setOnClickListener(clickListener);
        return this;
    }

    public void show() {
        if (context != null && !context.isFinishing()) {
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    public MessageDialog setCancelable(boolean param) {
        dialog.setCancelable(param);
        return this;
    }

    public MessageDialog setCanceledOnTouchOutside(boolean param) {
        dialog.setCanceledOnTouchOutside(param);
        return this;
    }

    public void dismiss() {
        if (context != null && !context.isFinishing()) {
            dialog.dismiss();
            // The reference is cleared, so this instance is single-use: show or any setter that
            // touches the dialog afterwards would hit null, so create a new MessageDialog instead.
            dialog = null;
        }
    }
}

/*
 * Click listener that dismisses its dialog and then runs the subclass's onDlgClick.
 */
package com.lenovo.payplus.listener;

import android.app.Dialog;
import android.view.View;

public abstract class MyClickListener implements View.OnClickListener {

    private Dialog dialog;

    public MyClickListener(Dialog dlg) {
        this.dialog = dlg;
    }

    public MyClickListener() {
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog must be set through the constructor or setDialog before any click, or this
        // dereferences null.
        dialog.dismiss();
        onDlgClick(v);

    }

    public abstract void onDlgClick(View v);
}

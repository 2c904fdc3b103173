/*
 * A check box that ignores clicks and focus, leaving both to the enclosing row.
 */
package com.lenovo.payplus.view;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The selection mark of a list row; the row takes the clicks.
 */
public class CheckView extends CheckBox {

    public CheckView(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }
}

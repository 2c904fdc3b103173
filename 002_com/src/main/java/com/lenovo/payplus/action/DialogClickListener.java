/*
 * Base click listener for dialog buttons: each click first dismisses the held dialog, then passes
 * the clicked view to the subclass's onDlgClick.
 */
package com.lenovo.payplus.action;

import android.app.Dialog;
import android.view.View;

public abstract class DialogClickListener
  implements View.OnClickListener
{
  private Dialog dialog;

  /**
   * Leaves the dialog unset, so setDialog must be called before any click arrives or onClick has
   * no dialog to dismiss.
   */
  public DialogClickListener()
  {
  }

  public DialogClickListener(Dialog dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.dismiss();
    onDlgClick(view);
  }

  public abstract void onDlgClick(View view);

  public void setDialog(Dialog dialog)
  {
    this.dialog = dialog;
  }
}

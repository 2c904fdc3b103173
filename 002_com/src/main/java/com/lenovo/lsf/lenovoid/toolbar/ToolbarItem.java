package com.lenovo.lsf.lenovoid.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

/**
 * basic class define toolbar item
 */
public abstract class ToolbarItem {
    /**
     * main context
     */
    Context context;

    /**
     * constructor
     * @param context The main context you want
     */
    public ToolbarItem(Context context) {
        this.context = context;
    }

    /**
     * @return priority value of this item
     */
    public abstract int getPriority();

    /**
     * override this method to perform a custom click action,
     * and return true after your action.
     * @return flag if the action has successfully been performed
     */
    protected boolean performAction() {
        // Returning false by default makes execute fall back to the pending intent.
        return false;
    }

    /**
     * get the pending intent that will be executed while you click this item
     * @return the pending intent
     */
    public PendingIntent getPendingIntent() {
        return null;
    }

    /**
     * perform item click actions
     */
    public final void execute() {
        // The pending intent is only a fallback, used when performAction returns false; with
        // neither an action nor an intent, a click does nothing.
        if ( !performAction()) {
            PendingIntent pendingIntent = getPendingIntent();
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled pending intent surfaces as an unchecked exception on the calling
                    // thread rather than being ignored.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * you need create the toolbar view view is instance of {@link View}
     * @return the view you created
     */
    public abstract View createView();
}

/*
 * Holds the toolbar state that FloatToolBar reads. addButtons fills a registry of button pairs
 * keyed by priority, and addItem copies the first button of a pair into the item list. updateItem
 * changes an item's icon and redraws it while the row is open.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar's buttons: every button is registered with its zoom-out twin under its priority
 * (a resource id), and addItem picks which of them the floating bar shows.
 */
public class ToolBarBuilder {

    /** Registers the buttons when the bar is first shown. */
    public interface OnCreateListener {
        boolean onCreateToolBar(ToolBarBuilder toolbarBuilder);
    }

    final FloatToolBar floatToolBar;
    /**
     * FloatToolBar.show reads this list in order. Adding the same id twice shows that button
     * twice.
     */
    final List<ToolbarButton> items = new ArrayList<ToolbarButton>();
    private final SparseArray<ToolbarButton[]> buttons = new SparseArray<ToolbarButton[]>();

    public ToolBarBuilder(Context context) {
        floatToolBar = new FloatToolBar(context, this);
    }

    public final void addButtons(ToolbarButton button, ToolbarButton zoomOut) {
        // A second pair with the same priority replaces the first one. The zoom-out twin is
        // stored, but addItem takes only the first button.
        buttons.put(button.getPriority(), new ToolbarButton[] {button, zoomOut});
    }

    /** Shows the button registered under id; an id without buttons is ignored. */
    public final void addItem(int id) {
        ToolbarButton[] pair = buttons.get(id);
        if (pair != null) {
            items.add(pair[0]);
        }
    }

    /**
     * Updates every item with that priority. The stored icon always changes; the visible view
     * changes only while the row is open.
     */
    public final void updateItem(int id, Drawable icon) {
        for (ToolbarButton item : items) {
            if (item.getPriority() == id) {
                item.icon = icon;
                if (floatToolBar.panel != null) {
                    item.setIcon(icon);
                }
            }
        }
    }
}

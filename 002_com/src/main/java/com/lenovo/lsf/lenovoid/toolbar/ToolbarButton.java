/*
 * A toolbar entry drawn as an icon above a one-line label. A click runs clickAction when it is
 * set; otherwise ToolbarItem.execute falls back to the pending intent. createView builds the
 * layout once and caches it, and setIcon updates the icon after that.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * toolbar button class
 */
public final class ToolbarButton extends ToolbarItem {
	private View cachedView;
	int priority;
	Runnable clickAction;
	private PendingIntent pendingIntent;
	Drawable icon;
	private CharSequence label;
	private ImageView iconView;

	public ToolbarButton(Context context) {
		super(context);
	}

	@Override
	public final int getPriority() {
		return priority;
	}

	@Override
	public final PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	@Override
	protected final boolean performAction() {
		// Returning true tells ToolbarItem.execute the click is handled, so no pending intent is
		// sent; false lets it fall back.
		if (clickAction != null) {
			clickAction.run();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * set local text
	 * 
	 * @param label_res
	 *            id of the resource
	 */
	public final ToolbarButton setLabelRes(int label_res) {
		// The label is only stored; a view already built by createView keeps its old text, so this
		// must be called before the view is created.
		label = context.getText(label_res);
		return this;
	}

	/**
	 * set icon of toolbar
	 * 
	 * @param drawable
	 *            drawable of the icon
	 */
	public final void setIcon(Drawable drawable) {
		// iconView exists only after createView has run; until then the icon is kept for
		// createView to use.
		icon = drawable;
		if (iconView != null) {
			iconView.setImageDrawable(drawable);
		}
	}

	@Override
	public final View createView() {
		Context context = this.context;
		// Later calls return the same layout, so the label and colors fixed here do not change.
		if (cachedView != null) {
			return cachedView;
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		iconView = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		iconView.setImageDrawable(icon);
		layout.addView(iconView, iconParams);

		TextView title = new TextView(context);
		title.setTextSize(12);
		title.setSingleLine();
		title.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		title.setText(label);
		// Together with setSingleLine, this keeps the label to one line about three ems wide.
		title.setEms(3);

		// The pressed state comes before the empty set because ColorStateList takes the first
		// matching entry and an empty set matches every state; pressed text uses 0xffffa044 and
		// all other states use white.
		int[][] stateSet = new int[][] { { android.R.attr.state_pressed, }, new int[] {} };
		int[] colors = new int[] { 0xffffa044, Color.WHITE };
		title.setTextColor(new ColorStateList(stateSet, colors));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(title, textParams);

		cachedView = layout;
		return layout;
	}
}

/*
 * Runs a draggable ball in its own overlay window, plus a second overlay window for the item row.
 * The touch listener moves layoutParams while dragging, snaps the ball to the nearer edge on
 * release, and treats a still touch as a tap that calls show or dismiss; updateLayout pushes each
 * change to the window manager. show builds the row from the builder's items and places it on the
 * ball's side at the ball's height, and TipHider closes it on the main thread after a delay. view,
 * layoutParams and tipHider must be set before the touch and show paths run, since they are used
 * without null checks.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The floating game button: an overlay ball that can be dragged to either side of the screen;
 * a tap opens a row with the toolbar's items beside it.
 */
public class FloatToolBar {
    /**
     * Milliseconds before an open row closes by itself. Each show restarts this count.
     */
    private static final long TIP_HIDE_DELAY = 5000;

    final Context context;
    final ToolBarBuilder parentInfo;
    final WindowManager windowManager;
    /**
     * Screen width in pixels, read once at construction and not refreshed. The release snap uses
     * it to place the ball against the right edge.
     */
    final int width;
    /**
     * Read once; createLayoutParams uses it to choose the overlay window type.
     */
    final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Icons for the two sides. updateLayout and LayoutListener swap between them based on the
     * ball's x.
     */
    final Drawable iconLeft = ball(0xFFFF9800);
    final Drawable iconRight = ball(0xFFFFB74D);
    final View.OnTouchListener touchListener = new TouchListener();
    /**
     * Side split in pixels: an x below it is the left side, and at or above it the right side.
     */
    int halfWidth;
    /**
     * The window is moved only when this is true and the view also has a window token.
     */
    boolean added;
    /**
     * The ball view. Its width sets how far from the edge the row starts.
     */
    ItemView view;
    /**
     * The ball's window position. The drag code edits it in place and then calls updateLayout.
     */
    WindowManager.LayoutParams layoutParams;
    TipHider tipHider;
    /**
     * The open item row, or null while closed. show and the tap handler use null as the test for
     * closed.
     */
    LinearLayout panel;
    /**
     * Bound to the main looper, so the timed close runs on the UI thread, where window changes are
     * made.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    FloatToolBar(Context context, ToolBarBuilder parentInfo) {
        this.context = context;
        this.parentInfo = parentInfo;
        // Both the ball window and the row window are added and removed through this manager.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.width = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A filled circle with a 96 by 96 pixel intrinsic size in the given colour.
     */
    private static Drawable ball(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(96, 96);
        return drawable;
    }

    /**
     * Settings shared by the ball and the row: sized to their content, placed from the top-left
     * corner, and not focusable, so key input stays with the app underneath.
     */
    final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                sdkVersion >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Starts at the left edge, a third of the way down. For example, y is 640 on a screen 1920
        // pixels tall.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        return params;
    }

    /** Shows the icon of the side the ball is on and moves the window to layoutParams. */
    final void updateLayout() {
        // The icon is set even before the window exists, so the ball shows the right side's icon
        // from the start.
        view.setImageDrawable(layoutParams.x < halfWidth ? iconLeft : iconRight);
        // A window token means the view is attached. updateViewLayout throws for a view that is
        // not attached.
        if (added && view.getWindowToken() != null) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    /**
     * Opens the system screen where the user grants this package permission to draw over other
     * apps.
     */
    final void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the item row beside the ball. */
    final void show() {
        // If the row is already open, a second show returns without adding another row.
        if (panel != null) {
            return;
        }
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // Creates one view per item, in the order addItem added them.
        for (final ToolbarButton item : parentInfo.items) {
            View itemView = item.createView();
            // A view that still has a parent from an earlier row is detached first, because
            // addView throws for a child that already has a parent.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is closed before the item's action runs, so the row is gone by the
                    // time the action starts.
                    dismiss();
                    item.execute();
                }
            });
            panel.addView(itemView);
        }
        WindowManager.LayoutParams params = createLayoutParams();
        // The row sits at the ball's height, on the ball's side.
        params.y = layoutParams.y;
        // With RIGHT gravity, x counts inward from the right edge.
        params.gravity = Gravity.TOP | (layoutParams.x < halfWidth ? Gravity.LEFT : Gravity.RIGHT);
        // With either gravity, this x puts the row just beside the ball. For example, a 96-pixel
        // ball gives a row that starts 96 pixels in from that edge.
        params.x = view.getWidth();
        windowManager.addView(panel, params);
        // Starts or restarts the timed close.
        tipHider.start();
    }

    /** Closes the item row. */
    final void dismiss() {
        // Removes the row window only if it is attached, then clears panel either way so the next
        // tap opens a new row.
        if (panel != null) {
            if (panel.getWindowToken() != null) {
                windowManager.removeView(panel);
            }
            panel = null;
        }
        // Cancels any pending timed close so it does not fire after the row is already gone.
        if (tipHider != null) {
            tipHider.cancel();
        }
    }

    /** The ball. */
    final class ItemView extends ImageView {
        ItemView(Context context, ToolBarBuilder parentInfo) {
            super(context);
        }
    }

    /** Closes the open item row after a while without a tap. */
    final class TipHider implements Runnable {
        /**
         * Removing first keeps a single pending close, counted from the latest call.
         */
        final void start() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, TIP_HIDE_DELAY);
        }

        final void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Runs on the main looper once the delay has passed.
            dismiss();
        }
    }

    /** Drags the ball; a touch that does not move is a tap that opens or closes the row. */
    private final class TouchListener implements View.OnTouchListener {
        /**
         * Touch point in raw screen coordinates and the window position at ACTION_DOWN. Later
         * moves are measured from these values, not from the previous event.
         */
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true claims the gesture, so the MOVE and UP events that follow reach
                // this listener.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // Ten pixels of slack on either axis keeps a shaky tap from becoming a drag. A
                    // 6-pixel wobble is still a tap, while a 12-pixel move starts a drag, and
                    // moved then stays true until the next DOWN.
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                        moved = true;
                        // Dragging closes the row, because the row was placed beside the ball's
                        // old position.
                        dismiss();
                        // The new position is the start plus the total offset. For example, a
                        // start x of 0 and a 150-pixel drag to the right gives x 150.
                        layoutParams.x = startX + dx;
                        layoutParams.y = startY + dy;
                        updateLayout();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // settle on the nearer edge
                        layoutParams.x = layoutParams.x < halfWidth ? 0 : width - v.getWidth();
                        updateLayout();
                    } else if (panel == null) {
                        show();
                    } else {
                        dismiss();
                    }
                    return true;
                default:
                    // Other actions, such as ACTION_CANCEL, are not consumed.
                    return false;
            }
        }
    }

    /** Keeps the ball's icon on its side once the window is laid out. */
    static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * A static class that holds an explicit reference and reads the bar's fields directly.
         */
        private final FloatToolBar bar;

        LayoutListener(FloatToolBar bar) {
            this.bar = bar;
        }

        @Override
        public void onGlobalLayout() {
            // Uses the same side test as updateLayout but does not move the window. For example, x
            // 984 with halfWidth 540 picks iconRight.
            bar.view.setImageDrawable(bar.layoutParams.x < bar.halfWidth ? bar.iconLeft : bar.iconRight);
        }
    }
}

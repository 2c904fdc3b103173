package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.lenovo.lsf.lenovoid.util.ResourceUtil;

/**
 * The type Tool bar icons.
 */
public final class ToolBarIcons {

    /**
     * The Slide in animation.
     */
    static Animation slideInAnimation;
    /**
     * The  Slide out animation.
     */
    static Animation slideOutAnimation;
    /**
     * The  Fade in animation.
     */
    static Animation fadeInAnimation;
    /**
     * The  Fade out animation.
     */
    static Animation fadeOutAnimation;

    /**
     * Gets forum icon.
     *
     * @param context the context used to load resources
     * @return the forum icon
     */
    public static Drawable getForumIcon(Context context) {
        // Each call loads a new Drawable from resources, so callers never share one instance.
        // Icons are found by resource name at run time.
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_forum"));
    }

    /**
     * Gets strategy icon.
     *
     * @param context the context used to load resources
     * @return the strategy icon
     */
    public static Drawable getStrategyIcon(Context context) {
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_strategy"));
    }

    /**
     * Gets close icon.
     *
     * @param context the context used to load resources
     * @return the close icon
     */
    public static Drawable getCloseIcon(Context context){
        // The manager calls this twice, once for each close button, so the two buttons get
        // separate drawables.
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_close"));
    }

    /**
     * Gets gift icon.
     *
     * @param context the context used to load resources
     * @return the gift icon
     */
    public static Drawable getGiftIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_gift"));

    }

    /**
     * Gets vip icon.
     *
     * @param context the context used to load resources
     * @return the vip icon
     */
    public static Drawable getVipIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_vip"));
    }

    /**
     * Gets mine icon.
     *
     * @param context the context used to load resources
     * @return the mine icon
     */
    public static Drawable getMineIcon(Context context){
        return context.getResources().getDrawable(ResourceUtil.getDrawableRes(context,"com_lenovo_toolbar_icon_mine"));
    }

    /**
     * The type Animation end listener.
     */
    static final class AnimationEndListener implements Animation.AnimationListener {

        private FloatToolBar target;
        /**
         * FloatToolBar
         * @param target The FloatToolBar
         */
        public AnimationEndListener(FloatToolBar target) {
            this.target = target;
        }
        /**
         * onAnimationStart
         * @param animation the animation
         */
        @Override
        public final void onAnimationStart(Animation animation) {
        }
        /**
         * onAnimationEnd
         * @param animation the animation
         */
        @Override
        public final void onAnimationEnd(Animation animation) {
            // Dismissing only when the animation ends keeps the views attached until the animation
            // has finished.
            target.dismiss();
        }
        /**
         * onAnimationRepeat
         * @param animation the animation
         */
        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
}

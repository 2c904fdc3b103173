/*
 * Keeps one shared manager that shows and hides the floating toolbar of game-center buttons.
 * start() starts AppCheckService with the "show" extra set to true, then calls showToolBar();
 * stop() starts it with false, then calls hideToolBar(). Both show and hide repost themselves
 * through a handler on the main looper when called from another thread, so the window work runs on
 * the main thread. The first show on the main thread builds every button through ItemCreator. It
 * keeps only the ids that FloatWindowCtrl reports items for, attaches the bar's view to the window
 * manager and checks overlay permission. Each button click runs an ItemClickHandler, which
 * refreshes that item's icon through setToolBarStatus and then forwards the command to
 * FloatWindowCtrl.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.PermissionUtil;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;
import com.lenovo.lsf.lenovoid.net.FloatViewInfo;
import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowCtrl;

/**
 * 管理小黄豆的工具类
 */
public class ToolBarManager {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built manager.
     * hideToolBar sets it back to null, so the next getInstance builds a new manager with a new
     * builder and started set to false.
     */
    private static volatile ToolBarManager sInstance;
    /**
     * This is the context passed to the getInstance call that created the instance. Contexts
     * passed to later calls are ignored until the instance is cleared.
     */
    private Context context;
    private ToolBarBuilder toolBar;
    private String label = null;
    /**
     * Holds the ItemCreator made on the first show; it fills the builder with every button before
     * the per-type filtering.
     */
    private ToolBarBuilder.OnCreateListener listener;
    /**
     * Bound to the context's main looper; ShowRunnable and HideRunnable are posted here when show
     * or hide is called from another thread.
     */
    private Handler handler;
    /**
     * Set after the first show attempt on the main thread, even if that attempt threw or added no
     * items. Later showToolBar calls then do nothing on this instance.
     */
    private boolean started;

    /**
     * 构造方法
     *
     * @param context the context to use
     */
    private ToolBarManager(Context context) {
        // The builder, and with it floatToolBar, must exist here because showToolBar and
        // setToolBarStatus read toolBar.floatToolBar without creating it.
        this.toolBar = new ToolBarBuilder(context);
        this.context = context;
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * 单例获取ToolBarManager
     *
     * @param context the context to use
     */
    public static ToolBarManager getInstance(Context context) {
        // Double-checked locking: the second check inside the lock stops two racing threads from
        // each building a manager. Only the winning call's context is used.
        if (sInstance == null) {
            synchronized (ToolBarManager.class) {
                if (sInstance == null) {
                    sInstance = new ToolBarManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始服务 开启小黄豆的继续点
     */
    public final void start() {
        if (TextUtils.isEmpty(label)) {
        }
        LenovoLog.info("FloatWindowCtrl","---ToolBarManager  start  AppCheckService ---true");
        // The same service gets "show" true here and false from stop(), so the extra is the only
        // difference between the two requests.
        Intent service = new Intent(this.context, AppCheckService.class);
        service.putExtra("show", true);
        context.startService(service);
        showToolBar();
    }

    protected final void showToolBar() {
        // Compares the calling thread's looper with the main looper. On any other thread,
        // including one without a looper, the work is reposted and this call returns at once.
        if (Looper.myLooper() != context.getMainLooper()) {
            this.handler.post(new ShowRunnable());
            return;
        }
        if (!started) {
            try {
                // The creator's builder callback always registers every button. The checks below
                // then add only the ids whose type FloatWindowCtrl reports through
                // hasItem.
                listener = new ItemCreator();
                if (listener != null) {
                    listener.onCreateToolBar(toolBar);
                }

                // Ids are looked up by resource name. They equal the priority values ItemCreator
                // sets on the buttons, so addItem(id) selects the buttons registered under that
                // id.
                int forumId = ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_forum");
                int strategyId = ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_strategy");
                int giftId = ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_gift");
                int vipId = ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_vip");
                int mineId = ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_mine");

                // Items are added in this fixed order: forum, strategy, gift, vip, mine. The close
                // button's id is not added by any of these checks.
                if (FloatWindowCtrl.getInstance().hasItem(FloatViewInfo.GameCenterType.FORUM)) {
                    toolBar.addItem(forumId);
                }

                if (FloatWindowCtrl.getInstance().hasItem(FloatViewInfo.GameCenterType.STRATEGY)) {
                    toolBar.addItem(strategyId);
                }

                if (FloatWindowCtrl.getInstance().hasItem(FloatViewInfo.GameCenterType.GIFTPACKAGE)) {
                    toolBar.addItem(giftId);
                }

                if (FloatWindowCtrl.getInstance().hasItem(FloatViewInfo.GameCenterType.VIP)) {
                    toolBar.addItem(vipId);
                }

                if (FloatWindowCtrl.getInstance().hasItem(FloatViewInfo.GameCenterType.MINE)) {
                    toolBar.addItem(mineId);
                }
                LenovoLog.info("FloatWindowCtrl","=gameToolBar.size()====="  + toolBar.items.size());

                // With none of the five types reported, items stays empty, no window is added and
                // no permission is checked. started still becomes true afterwards.
                if (toolBar.items.size() > 0) {
                    FloatToolBar bar = this.toolBar.floatToolBar;
                    // The added flag makes sure the view is attached at most once per
                    // FloatToolBar, even if this block is reached again.
                    if (!bar.added) {
                        bar.added = true;
                        bar.view = bar.new ItemView(bar.context, bar.parentInfo); //代表小黄豆的视图对象ImageView
                        // Integer half of bar.width, for example 1080 gives 540. setToolBarStatus
                        // compares the bar's x position with it to pick the left or right icon.
                        bar.halfWidth = bar.width / 2;
                        bar.view.setOnTouchListener(bar.touchListener);//设置触屏监听器
                        LenovoLog.info("FloatWindowCtrl","---mContext is Activity-2-- " + bar.context.toString());
                        try {
                            // Layout params are created after the view, and are stored on the bar
                            // because updateLayout and setToolBarStatus read them later.
                            bar.layoutParams = bar.createLayoutParams();  // 获取视图参数
                            LenovoLog.info("FloatWindowCtrl","----addTableTip-----");
                            // Any exception from building params or adding the view is caught
                            // here. Execution continues to the permission checks and listener
                            // setup below.
                            bar.windowManager.addView(bar.view, bar.layoutParams); //终于 创建小黄豆window添加到屏幕

                        } catch (Exception e) {
                            // When the add fails on sdkVersion 26, permission is requested
                            // immediately; the checks below may request it again.
                            if (bar.sdkVersion == 26)
                                bar.requestOverlayPermission();
                            LenovoLog.info("FloatWindowCtrl","=e." + e.toString());
                        }
                    }

                    FloatToolBar floatBar = bar;
                    LenovoLog.info("FloatWindowCtrl","---permissionCheck--");
                    // Three paths. From 27 up, Settings.canDrawOverlays decides. On MIUI below 27,
                    // a checkOp result of 0 skips the request and any other result makes one.
                    // Elsewhere below 27, a nonzero result makes a request only above 25. Example:
                    // sdkVersion 26, not MIUI, checkOp returns 1, so permission is requested. With
                    // sdkVersion 24 the same result requests nothing.
                    if (floatBar.sdkVersion >= 27) {
                        if (!Settings.canDrawOverlays(floatBar.context)) {
                            floatBar.requestOverlayPermission();
            }
                    }else if (PermissionUtil.isMiui()) {
                        if (PermissionUtil.checkOp(floatBar.context,24) == 0) {

                        } else {
                            floatBar.requestOverlayPermission();
                        }
                    } else {
                        if (PermissionUtil.checkOp(floatBar.context, 24) == 0) {

                        } else if (floatBar.sdkVersion > 25) {
                            floatBar.requestOverlayPermission();
                        }
                    }

                    // A fresh TipHider is stored on the bar so hideToolBar can cancel it later.
                    bar.tipHider = bar.new TipHider();
                    bar.updateLayout();
                    // The global layout listener is registered on the view after updateLayout, and
                    // stays registered for the life of the view.
                    bar.view.getViewTreeObserver().addOnGlobalLayoutListener(new FloatToolBar.LayoutListener(bar));//小黄豆 判断悬浮窗是否正在显示 并控制小黄豆的显示与隐藏
                }
            } catch (Exception e) {
                // Any failure in the setup above is only printed. started is still set on the next
                // line, so a failed show is not retried on this instance.
                e.printStackTrace();
            }
            started = true;
        }
    }

    /**
     * 停止服务 关闭小黄豆的继续点
     */
    public final void stop() {
        // Mirrors start(): the same service receives "show" false before the bar is torn down.
        Intent service = new Intent(this.context, AppCheckService.class);
        service.putExtra("show", false);
        context.startService(service);
        hideToolBar();
    }

    protected final void hideToolBar() {
        // Off the main thread, the teardown is reposted so it runs only on the UI thread.
        if (this.toolBar != null && Looper.myLooper() != context.getMainLooper()) {
            this.handler.post(new HideRunnable());
            return;
        }
        if (this.toolBar != null) {
            FloatToolBar bar = this.toolBar.floatToolBar;
            View view = bar.view;
            // 仅在已添加到窗口时移除小黄豆视图
            if (view != null && view.getWindowToken() != null && bar.added) {
                bar.windowManager.removeView(view);
            }
            // The hider is cancelled whether or not the view was removed.
            if (bar.tipHider != null) {
                bar.tipHider.cancel();
            }
        }
        // Clearing the singleton here means the next getInstance starts over with a new builder
        // and floatToolBar.
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Runs when a button is clicked, with the clicked item's type. If FloatWindowCtrl still
     * reports an update for that type, the item's icon is replaced with the plain, non-update
     * drawable for the same id. After that, if no update is pending anywhere, the floating view's
     * own image is reset to its left or right icon.
     */
    private void setToolBarStatus(FloatViewInfo.GameCenterType gameCenterType) {
        LenovoLog.info("FloatWindowCtrl","=setToolBarStatus 被点击时图片更新=====");
        try {
            // Types other than these five fall through the switch without changing any item.
            switch (gameCenterType) {   //被点击时更新
                case GIFTPACKAGE:
                    if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.GIFTPACKAGE)) {
                        toolBar.updateItem(ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_gift"), ToolBarIcons.getGiftIcon(context));
                    }
                    break;
                case FORUM:
                    if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.FORUM)) {
                        toolBar.updateItem(ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_forum"), ToolBarIcons.getForumIcon(context));
                    }
                    break;
                case STRATEGY:
                    if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.STRATEGY)) {
                        toolBar.updateItem(ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_strategy"), ToolBarIcons.getStrategyIcon(context));
                    }
                    break;
                case VIP:
                    if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.VIP)) {
                        toolBar.updateItem(ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_vip"), ToolBarIcons.getVipIcon(context));
                    }
                    break;
                case MINE:
                    if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.MINE)) {
                        toolBar.updateItem(ResourceUtil.getIdRes(context, "com_lenovo_toolbar_id_mine"), ToolBarIcons.getMineIcon(context));
                    }
                    break;
            }
            if (!FloatWindowCtrl.getInstance().hasUpdate()) {  //是否有更新
                ToolBarBuilder container = this.toolBar;
                // Side choice example: halfWidth 540 with x 100 shows iconLeft, x 540 or 900 shows
                // iconRight, because the test is strictly less than.
                if (container.floatToolBar.layoutParams.x < container.floatToolBar.halfWidth) { //如果小黄豆在屏幕左侧
                    container.floatToolBar.view.setImageDrawable(container.floatToolBar.iconLeft);
                } else {
                    container.floatToolBar.view.setImageDrawable(container.floatToolBar.iconRight);
                }
            }
        } catch (Exception e) {
            // Failures, for example layout params not yet created when the bar was never attached,
            // are printed and the click goes on to ItemClickHandler's command.
            e.printStackTrace();
        }
    }

    /**
     * 小黄豆点击事件
     */
    private final class ItemCreator implements ToolBarBuilder.OnCreateListener {

        /**
         * Registers six kinds of button, namely gift, forum, strategy, vip, mine and close, each
         * as a pair with the same priority id, icon, label and click action. Each pair goes to
         * addButtons together. An item's icon is the "_update" drawable when FloatWindowCtrl
         * reports an update for its type at build time, otherwise the plain one. showToolBar does
         * not use the returned true.
         */
        @Override
        public final boolean onCreateToolBar(ToolBarBuilder toolbarBuilder) {
            LenovoLog.info("FloatWindowCtrl","=onCreateToolBar 创建toolBar并添加item 设置点击事件");
            Drawable giftIcon;   //礼包drawable
            if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.GIFTPACKAGE)) {  //是否有更新
                giftIcon = context.getResources().getDrawable(ResourceUtil.getDrawableRes(context, "com_lenovo_toolbar_icon_gift_update"));  //更新情况礼包drawable
            } else {
                giftIcon = ToolBarIcons.getGiftIcon(context);
            }
            // priority holds the id resource value that showToolBar later passes to addItem, which
            // links this button to the gift check there.
            ToolbarButton gift = new ToolbarButton(context);
            {
                gift.priority  = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_gift");
                gift.icon = giftIcon;
                // The click action is assigned on the object returned by setLabelRes. Clicking
                // reports COMMAND_GIFT and refreshes the GIFTPACKAGE icon.
                gift.setLabelRes(ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_gift")).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_GIFT,FloatViewInfo.GameCenterType.GIFTPACKAGE);  //如果点击了礼包
            }
            // Second button of the pair, built with the same id, icon, label and action as the
            // first; both share the single giftIcon drawable instance.
            ToolbarButton giftZoomOut = new ToolbarButton(context);
            {
                giftZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_gift");
                giftZoomOut.icon = giftIcon;
                giftZoomOut.setLabelRes(ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_gift")).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_GIFT,FloatViewInfo.GameCenterType.GIFTPACKAGE);  //如果点击了礼包
            }
            toolbarBuilder.addButtons(gift, giftZoomOut);

            // Same pattern as gift: the update state at build time picks the icon, and later
            // clicks swap it back through setToolBarStatus.
            Drawable forumIcon;  //论坛drawable
            if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.FORUM)) {  //是否论坛有更新
                forumIcon = context.getResources().getDrawable(ResourceUtil.getDrawableRes(context, "com_lenovo_toolbar_icon_forum_update"));  //更新情况论坛drawable
            } else {
                forumIcon = ToolBarIcons.getForumIcon(context);
            }
            ToolbarButton forum = new ToolbarButton(context);
            {
                forum.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_forum");
                forum.icon = forumIcon;
                forum.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_forum")).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_FORUM,FloatViewInfo.GameCenterType.FORUM);  //如果点击了论坛
            }
            ToolbarButton forumZoomOut = new ToolbarButton(context);
            {
                forumZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_forum");
                forumZoomOut.icon = forumIcon;
                forumZoomOut.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_forum")).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_FORUM,FloatViewInfo.GameCenterType.FORUM);  //如果点击了论坛
            }
            toolbarBuilder.addButtons(forum, forumZoomOut);

            // Strategy buttons follow the same build and icon-choice steps, keyed by the strategy
            // id and STRATEGY type.
            Drawable strategyIcon;  //攻略
            if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.STRATEGY)) {  //是否有更新
                strategyIcon = context.getResources().getDrawable(ResourceUtil.getDrawableRes(context, "com_lenovo_toolbar_icon_strategy_update"));  //更新情况攻略drawable
            } else {
                strategyIcon = ToolBarIcons.getStrategyIcon(context);   //攻略的widget
            }
            ToolbarButton strategy = new ToolbarButton(context);
            {
                strategy.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_strategy");
                strategy.icon = strategyIcon;
                strategy.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_strategy") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_STRATEGY,FloatViewInfo.GameCenterType.STRATEGY);  //如果点击了攻略
            }
            ToolbarButton strategyZoomOut = new ToolbarButton(context);
            {
                strategyZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_strategy");
                strategyZoomOut.icon = strategyIcon;
                strategyZoomOut.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_strategy") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_STRATEGY,FloatViewInfo.GameCenterType.STRATEGY);  //如果点击了攻略
            }
            toolbarBuilder.addButtons(strategy, strategyZoomOut);

            // VIP buttons follow the same steps, keyed by the vip id and VIP type.
            Drawable vipIcon;  //会员
            if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.VIP)) {  //是否有更新
                vipIcon = context.getResources().getDrawable(ResourceUtil.getDrawableRes(context, "com_lenovo_toolbar_icon_vip_update"));  //更新情况会员drawable
            } else {
                vipIcon = ToolBarIcons.getVipIcon(context);  //正常情况会员Drawable
            }
            ToolbarButton vip = new ToolbarButton(context);
            {
                vip.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_vip");
                vip.icon = vipIcon;
                vip.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_vip") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_VIP,FloatViewInfo.GameCenterType.VIP);  //如果点击了会员
            }
            ToolbarButton vipZoomOut = new ToolbarButton(context);
            {
                vipZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_vip");
                vipZoomOut.icon = vipIcon;
                vipZoomOut.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_vip") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_VIP,FloatViewInfo.GameCenterType.VIP); //如果点击了会员
            }
            toolbarBuilder.addButtons(vip, vipZoomOut);

            // Mine buttons follow the same steps, keyed by the mine id and MINE type.
            Drawable mineIcon;  //我的
            if (FloatWindowCtrl.getInstance().hasItemUpdate(FloatViewInfo.GameCenterType.MINE)) {  //是否有更新
                mineIcon = context.getResources().getDrawable(ResourceUtil.getDrawableRes(context, "com_lenovo_toolbar_icon_mine_update"));  //更新情况我的drawable
            } else {
                mineIcon = ToolBarIcons.getMineIcon(context);
            }
            ToolbarButton mine = new ToolbarButton(context);
            {
                mine.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_mine");
                mine.icon = mineIcon;
                mine.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_mine") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_MINE,FloatViewInfo.GameCenterType.MINE); //如果点击了我的
            }
            ToolbarButton mineZoomOut = new ToolbarButton(context);
            {
                mineZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_mine");
                mineZoomOut.icon = mineIcon;
                mineZoomOut.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_label_mine") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_MINE,FloatViewInfo.GameCenterType.MINE);  //如果点击了我的
            }
            toolbarBuilder.addButtons(mine, mineZoomOut);

            // Close has no update variant; its icon is always the plain close drawable, and each
            // of the pair loads its own copy.
            ToolbarButton close = new ToolbarButton(context);
            {
                close.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_close");
                close.icon = ToolBarIcons.getCloseIcon(context);
                // The null game-center type makes a close click skip setToolBarStatus and only
                // forward COMMAND_CLOSE.
                close.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_id_close") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_CLOSE,null);  //如果点击了关闭
            }
            ToolbarButton closeZoomOut = new ToolbarButton(context);
            {
                closeZoomOut.priority = ResourceUtil.getIdRes(context,"com_lenovo_toolbar_id_close");
                closeZoomOut.icon = ToolBarIcons.getCloseIcon(context);
                closeZoomOut.setLabelRes( ResourceUtil.getStringRes(context,"com_lenovo_toolbar_id_close") ).clickAction = new ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE.COMMAND_CLOSE,null);  //如果点击了关闭
            }
            toolbarBuilder.addButtons(close, closeZoomOut);

            return true;
        }

    }

    /**
     * item即小黄豆 点击事件
     */
    private final class ItemClickHandler implements Runnable {
        /**
         * Both fields may be null; run() checks each one before using it.
         */
        FloatWindowCtrl.COMMAND_TYPE commandType;
        FloatViewInfo.GameCenterType gameCenterType;

        public ItemClickHandler(FloatWindowCtrl.COMMAND_TYPE commandType,FloatViewInfo.GameCenterType gameCenterType)
        {
            this.commandType = commandType;
            this.gameCenterType = gameCenterType;
        }
        @Override
        public final void run() {
            // The icon refresh runs before the command is forwarded, so FloatWindowCtrl receives
            // the click after the item's icon has already been reset.
            if(this.gameCenterType != null) {
                setToolBarStatus(gameCenterType);
            }
            if(this.commandType != null) {
                FloatWindowCtrl.getInstance().clickType(commandType);
            }
        }
    }

    /**
     * Posted to the main-looper handler; on that thread the looper check in showToolBar passes and
     * the real setup runs.
     */
    private final class ShowRunnable implements Runnable {
        private ShowRunnable() {
        }

        @Override
        public final void run() {
            showToolBar();
        }
    }

    /**
     * Posted by hideToolBar from other threads so that removeView and the hider cancel run on the
     * main thread.
     */
    private final class HideRunnable implements Runnable {
        private HideRunnable() {
        }

        @Override
        public final void run() {
            hideToolBar();
        }
    }
}

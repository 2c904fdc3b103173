package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.f.SdkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and user action tracking with extra parameters.
 *
 */
final public class ExtraAnalyticsTracker {
    
    /**
     * Only static methods exist here, so instances are never needed.
     */
    private ExtraAnalyticsTracker(){
    }

    /**
     * Track page resume , fired by resumeing of page defined by yourself. Pair
     * with trackPause(Context context, Map paramMap). This method supports to
     * send multiple parameters to Legend Server.
     * 
     * @param context the context to use. Usually your Application or Activity
     *            object.
     * @param paramMap the parameters to be sent.
     */
    public static void trackResume(Context context, Map paramMap) {
        // The page name comes from the simple class name of the context, the same as in
        // AnalyticsTracker.trackResume.
        trackPageResume(context.getClass().getSimpleName(), null, paramMap);
    }

    /**
     * Track page resume , fired by resumeing of page defined by yourself. Pair
     * with trackPagePause(String pageName, Map paramMap). This method supports
     * to send multiple parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param paramMap the parameters to be sent.
     */
    public static void trackPageResume(String pageName, Map paramMap) {
        trackPageResume(pageName, null, paramMap);
    }

    /**
     * Track page resume , fired by resume of page defined by yourself. Pair
     * with trackPagePause(String pageName, String detail, Map paramMap). This
     * method supports to send multiple parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    public static void trackPageResume(String pageName, String detail, Map paramMap) {
        try {
            // Same core call as AnalyticsTracker.trackPageResume, but with paramMap passed where
            // that class always passes null.
            SdkCore.getInstance().trackPageResume(pageName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackPageResume.", e);
        }
    }

    /**
     * Track page pause event fired by going away of some page. Pair with
     * trackResume(Context context, Map paramMap). This method supports to send
     * multiple parameters to Legend Server.
     * 
     * @param context the context to use. Usually your Application or Activity
     *            object.
     * @param paramMap the parameters to be sent.
     */
    public static void trackPause(Context context, Map paramMap) {
        // Must derive the same simple class name as trackResume so the pause pairs with its
        // resume.
        trackPagePause(context.getClass().getSimpleName(), null, paramMap);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName,
     * Map paramMap). This method supports to send multiple parameters to
     * Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param paramMap the parameters to be sent.
     */
    public static void trackPagePause(String pageName, Map paramMap) {
        trackPagePause(pageName, null, paramMap);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName,
     * String detail, Map paramMap). This method supports to send multiple
     * parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    public static void trackPagePause(String pageName, String detail, Map paramMap) {
        try {
            // Exceptions are logged under a literal tag instead of a shared constant.
            SdkCore.getInstance().trackPagePause(pageName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackPagePause.", e);
        }
    }

    /**
     * To track a user's action. It is fired by click, drag, etc. Give this
     * action a name by the <code>acitonName</code> parameter. You can also
     * pass additional information through the <code>detail</code> parameter
     * when calling this method. This method supports to send multiple
     * parameters to Legend Server.
     * 
     * @param actionName The name of the user action, such as switch, swipe,
     *            deletion etc. You can also use TAB index, tab name, list id,
     *            label name, dialog id, etc.
     * @param detail This is additional information for the acttion, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    public static void trackUserAction(String actionName, String detail, Map paramMap) {
        try {
            // The only route that sends a parameter map with a user action; AnalyticsTracker
            // always passes null here.
            SdkCore.getInstance().trackUserAction(actionName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackUserAction.", e);
        }
    }

    /**
     * Track page resume , fired by resumeing of page defined by yourself. Pair
     * with trackPause(Context context, HashMap paramMap). This method supports
     * to send multiple parameters to Legend Server.
     * 
     * @param context the context to use. Usually your Application or Activity
     *            object.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackResume(Context context, HashMap paramMap) {
        // Kept for callers compiled against the HashMap signature; it goes the same way as the Map
        // overload.
        trackPageResume(context.getClass().getSimpleName(), null, paramMap);
    }

    /**
     * Track page resume , fired by resumeing of page defined by yourself. Pair
     * with trackPagePause(String pageName, HashMap paramMap). This method
     * supports to send multiple parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackPageResume(String pageName, HashMap paramMap) {
        // The call chooses the HashMap overload below, which behaves the same as the Map overload.
        trackPageResume(pageName, null, paramMap);
    }

    /**
     * Track page resume , fired by resume of page defined by yourself. Pair
     * with trackPagePause(String pageName, String detail, HashMap paramMap).
     * This method supports to send multiple parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackPageResume(String pageName, String detail, HashMap paramMap) {
        // Has the same body as the Map version; only the overload signature differs.
        try {
            SdkCore.getInstance().trackPageResume(pageName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackPageResume.", e);
        }
    }

    /**
     * Track page pause event fired by going away of some page. Pair with
     * trackResume(Context context, HashMap paramMap). This method supports to
     * send multiple parameters to Legend Server.
     * 
     * @param context the context to use. Usually your Application or Activity
     *            object.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackPause(Context context, HashMap paramMap) {
        // Kept so that existing callers built against the HashMap signature still link.
        trackPagePause(context.getClass().getSimpleName(), null, paramMap);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName,
     * HashMap paramMap). This method supports to send multiple parameters to
     * Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackPagePause(String pageName, HashMap paramMap) {
        // Delegates to the deprecated HashMap overload with a null detail.
        trackPagePause(pageName, null, paramMap);
    }

    /**
     * Track page pause event fired by going away of the page which is
     * identified by the argument. Pair with trackPageResume(String pageName,
     * String detail, HashMap paramMap). This method supports to send multiple
     * parameters to Legend Server.
     * 
     * @param pageName This is used to identify the page.
     * @param detail This is additional information for the page, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackPagePause(String pageName, String detail, HashMap paramMap) {
        // Has the same body as the Map version of trackPagePause.
        try {
            SdkCore.getInstance().trackPagePause(pageName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackPagePause.", e);
        }
    }

    /**
     * To track a user's action. It is fired by click, drag, etc. Give this
     * action a name by the <code>acitonName</code> parameter. You can also
     * pass additional information through the <code>detail</code> parameter
     * when calling this method. This method supports to send multiple
     * parameters to Legend Server.
     * 
     * @param actionName The name of the user action, such as switch, swipe,
     *            deletion etc. You can also use TAB index, tab name, list id,
     *            label name, dialog id, etc.
     * @param detail This is additional information for the acttion, such as Tab
     *            Index, string id, product id, etc.
     * @param paramMap the parameters to be sent.
     */
    @Deprecated
    public static void trackUserAction(String actionName, String detail, HashMap paramMap) {
        // Has the same body as the Map version of trackUserAction.
        try {
            SdkCore.getInstance().trackUserAction(actionName, detail, paramMap);
        } catch (Exception e) {
            SdkLogger.error("ExtraAnalyticsTracker", "Exception when trackUserAction.", e);
        }
    }
}

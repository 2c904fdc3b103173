/*
 * Static page-enter, page-leave and user-action reporting that passes a caller-supplied map of
 * extra parameters through to TrackerCore. Each shorter overload fills in the missing names (the
 * context's simple class name, a null frame page) and calls the three-argument form. That form
 * forwards to TrackerCore and logs any Exception through Logger2 without rethrowing. The Map and
 * HashMap families behave the same; a HashMap argument binds to the HashMap overloads because that
 * type is more specific.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class ExtraAnalyticsTracker {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ExtraAnalyticsTracker() {
		
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param context Context对象
	 */
	public static void trackResume(Context context, Map extraParams) {
		// A null context throws here, before the guarded three-argument call is reached.
		trackPageResume(context.getClass().getSimpleName(), null, extraParams);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName 页面名称
	 */
	public static void trackPageResume(String pageName, Map extraParams) {
		trackPageResume(pageName, null, extraParams);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName 页面名称
	 * @param framePageName 框架页面名称
	 */
	public static void trackPageResume(String pageName, String framePageName,
			Map extraParams) {
		try {
			// extraParams is passed as given, null included; no copy is made here.
			TrackerCore.getInstance().trackPageView(pageName, framePageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackPageResume.", ex);
		}
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param context Context对象
	 */
	public static void trackPause(Context context, Map extraParams) {
		trackPagePause(context.getClass().getSimpleName(), null, extraParams);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName 页面名称
	 */
	public static void trackPagePause(String pageName, Map extraParams) {
		trackPagePause(pageName, null, extraParams);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName 页面名称
	 * @param framePageName 框架页面名称
	 */
	public static void trackPagePause(String pageName, String framePageName,
			Map extraParams) {
		try {
			TrackerCore.getInstance().trackPageLeave(pageName, framePageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackPagePause.", ex);
		}
	}

	/**
	 * 用户行为上报接口
	 * 
	 * @param actionName 用户行为名
	 * @param pageName 页面名字
	 */
	public static void trackUserAction(String actionName, String pageName,
			Map extraParams) {
		try {
			TrackerCore.getInstance().trackUserAction(actionName, pageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackUserAction.", ex);
		}
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param context Context对象
	 */
	public static void trackResume(Context context, HashMap extraParams) {
		// Same behaviour as the Map overload above; it exists so HashMap arguments have an exact
		// match.
		trackPageResume(context.getClass().getSimpleName(), null, extraParams);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName 页面名称
	 */
	public static void trackPageResume(String pageName, HashMap extraParams) {
		trackPageResume(pageName, null, extraParams);
	}

	/**
	 * Page页面开始上报接口
	 * 
	 * @param pageName 页面名称
	 * @param framePageName 框架页面名称
	 */
	public static void trackPageResume(String pageName, String framePageName,
			HashMap extraParams) {
		try {
			TrackerCore.getInstance().trackPageView(pageName, framePageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackPageResume.", ex);
		}
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param context Context对象
	 */
	public static void trackPause(Context context, HashMap extraParams) {
		trackPagePause(context.getClass().getSimpleName(), null, extraParams);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName 页面名称
	 */
	public static void trackPagePause(String pageName, HashMap extraParams) {
		trackPagePause(pageName, null, extraParams);
	}

	/**
	 * Page页面结束上报接口
	 * 
	 * @param pageName 页面名称
	 * @param framePageName 框架页面名称
	 */
	public static void trackPagePause(String pageName, String framePageName,
			HashMap extraParams) {
		try {
			TrackerCore.getInstance().trackPageLeave(pageName, framePageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackPagePause.", ex);
		}
	}

	/**
	 * 用户行为上报接口
	 * 
	 * @param actionName 用户行为名
	 * @param pageName 页面名字
	 */
	public static void trackUserAction(String actionName, String pageName,
			HashMap extraParams) {
		try {
			TrackerCore.getInstance().trackUserAction(actionName, pageName,
					extraParams);
		} catch (Exception ex) {
			Logger2.error("ExtraAnalyticsTracker",
					"Exception when trackUserAction.", ex);
		}
	}
}

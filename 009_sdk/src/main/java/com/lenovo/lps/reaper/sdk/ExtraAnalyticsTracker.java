package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Come as a complement of AnalyticsTracker.
 * Those methods will record extra parameters at tracker method call.
 *
 */
public final class ExtraAnalyticsTracker {

	/**
	 * Static-only helper; it is never instantiated.
	 */
	private ExtraAnalyticsTracker(){}
	
	/**
	 * call when activity onResume, activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public static void trackResume(Context activity, Map extras) {
		// Every overload funnels into the three-argument form, which catches and logs exceptions,
		// but getClass here runs first and throws on a null activity.
		trackPageResume(activity.getClass().getSimpleName(), null, extras);
	}
	
	/**
	 * trackPageResume record the user's navigation of application in name.
	 * @param name page name
	 * @param extras extra parameters
	 */
	public static void trackPageResume(String name, Map extras) {
		trackPageResume(name, null, extras);
	}
	
	/**
	 * trackPageResume record the status of frame page of one page.
	 * @param name page name
	 * @param frameName frame page name
	 */
	public static void trackPageResume(String name, String frameName, Map extras) {
		try {
			// Extras are passed to the core as given; with null the call behaves like
			// AnalyticsTracker.trackPageResume.
			TrackerCore.getInstance().trackPageView(name, frameName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackPageResume.", e);
		}
	}
	
	/**
	 * call when activity.onPause (), activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public static void trackPause(Context activity, Map extras) {
		trackPagePause(activity.getClass().getSimpleName(), null, extras);
	}
	
	/**
	 * trackPagePause record the user's navigation of application off the page 
	 * @param name page name
	 */
	public static void trackPagePause(String name, Map extras) {
		trackPagePause(name, null, extras);
	}
	
	/**
	 * trackPagePause records the completion of pageView
	 * @param name page name
	 */
	public static void trackPagePause(String name, String frameName, Map extras) {
		try {
			TrackerCore.getInstance().trackPageExit(name, frameName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackPagePause.", e);
		}
	}
	
	/**
	 * trackUserAction record user actions on a page
	 * @param actionName user action name
	 * @param pageName  page name
	 */
	public static void trackUserAction(String actionName, String pageName, Map extras) {
		try {
			TrackerCore.getInstance().trackUserAction(actionName, pageName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackUserAction.", e);
		}
	}
	
	/**
	 * call when activity onResume, activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public static void trackResume(Context activity, HashMap extras) {
		// The HashMap overloads repeat the Map ones so that an argument of type HashMap resolves
		// to a method exactly.
		trackPageResume(activity.getClass().getSimpleName(), null, extras);
	}
	
	/**
	 * trackPageResume record the user's navigation of application in name.
	 * @param name page name
	 * @param extras extra parameters
	 */
	public static void trackPageResume(String name, HashMap extras) {
		trackPageResume(name, null, extras);
	}
	
	/**
	 * trackPageResume record the status of frame page of one page.
	 * @param name page name
	 * @param frameName frame page name
	 */
	public static void trackPageResume(String name, String frameName, HashMap extras) {
		try {
			// Same forwarding as the Map variant, with the same exception handling.
			TrackerCore.getInstance().trackPageView(name, frameName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackPageResume.", e);
		}
	}
	
	/**
	 * call when activity.onPause (), activity name would be the class's simpleName.
	 * @param activity Activity instance
	 */
	public static void trackPause(Context activity, HashMap extras) {
		trackPagePause(activity.getClass().getSimpleName(), null, extras);
	}
	
	/**
	 * trackPagePause record the user's navigation of application off the page 
	 * @param name page name
	 */
	public static void trackPagePause(String name, HashMap extras) {
		trackPagePause(name, null, extras);
	}
	
	/**
	 * trackPagePause records the completion of pageView
	 * @param name page name
	 */
	public static void trackPagePause(String name, String frameName, HashMap extras) {
		try {
			TrackerCore.getInstance().trackPageExit(name, frameName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackPagePause.", e);
		}
	}
	
	/**
	 * trackUserAction record user actions on a page
	 * @param actionName user action name
	 * @param pageName  page name
	 */
	public static void trackUserAction(String actionName, String pageName, HashMap extras) {
		try {
			TrackerCore.getInstance().trackUserAction(actionName, pageName, extras);
		} catch (Exception e) {
			Logger.errorTagged("ExtraAnalyticsTracker", "Exception when trackUserAction.", e);
		}
	}
}

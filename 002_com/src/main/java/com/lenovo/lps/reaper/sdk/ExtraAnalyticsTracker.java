/*
 * Static page and user-action tracking that, unlike AnalyticsTracker, lets callers attach a map of
 * extra values, which is passed straight to AnalyticsCore.trackPageView, trackPageStay or
 * trackUserAction. Each operation has a Map and a HashMap overload with identical bodies; Java
 * picks the HashMap one for HashMap arguments and the Map one otherwise. The Context overloads
 * name the page by the class's simple name. Core exceptions are logged through Logger2 and not
 * rethrown, and nothing is logged on success.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class ExtraAnalyticsTracker {
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private ExtraAnalyticsTracker() {}

    public static void trackResume(Context context, Map values) {
        trackPageResume(context.getClass().getSimpleName(), null, values);
    }

    public static void trackPageResume(String pageName, Map values) {
        trackPageResume(pageName, null, values);
    }

    public static void trackPageResume(String pageName, String framePageName, Map values) {
        try {
            AnalyticsCore.getInstance().trackPageView(pageName, framePageName, values);
        } catch (Exception exception) {
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackPageResume.", exception);
        }
    }

    public static void trackPause(Context context, Map values) {
        trackPagePause(context.getClass().getSimpleName(), null, values);
    }

    public static void trackPagePause(String pageName, Map values) {
        trackPagePause(pageName, null, values);
    }

    public static void trackPagePause(String pageName, String framePageName, Map values) {
        try {
            AnalyticsCore.getInstance().trackPageStay(pageName, framePageName, values);
        } catch (Exception exception) {
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackPagePause.", exception);
        }
    }

    public static void trackUserAction(String pageName, String theTag, Map values) {
        try {
            // pageName fills the first argument of trackUserAction and theTag the second, while
            // AnalyticsTracker puts the action name in that first slot.
            AnalyticsCore.getInstance().trackUserAction(pageName, theTag, values);
        } catch (Exception exception) {
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackUserAction.", exception);
        }
    }

    public static void trackResume(Context context, HashMap values){
        // Same as the Map overload; a HashMap argument resolves here because this parameter type
        // is more specific.
        trackPageResume(context.getClass().getSimpleName(), null, values);
    }

    public static void trackPageResume(String pageName, HashMap values){
        trackPageResume(pageName, null, values);
    }

    public static void trackPageResume(String pageName, String framePageName, HashMap values){
        try {
            AnalyticsCore.getInstance().trackPageView(pageName, framePageName, values);
        } catch (Exception exception) {
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackPageResume.", exception);
        }
    }

    public static void trackPause(Context context, HashMap values){
        trackPagePause(context.getClass().getSimpleName(), null, values);
    }

    public static void trackPagePause(String pageName, HashMap values){
        trackPagePause(pageName, null, values);
    }

    public static void trackPagePause(String pageName, String framePageName, HashMap values){
        try {
            AnalyticsCore.getInstance().trackPageStay(pageName, framePageName, values);
        }catch(Exception exception){
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackPagePause.", exception);
        }
    }

    public static void trackUserAction(String pageName, String theTag, HashMap values) {
        try {
            AnalyticsCore.getInstance().trackUserAction(pageName, theTag, values);
        } catch (Exception exception) {
            Logger2.error("ExtraAnalyticsTracker", "Exception when trackUserAction.", exception);
        }
    }

}

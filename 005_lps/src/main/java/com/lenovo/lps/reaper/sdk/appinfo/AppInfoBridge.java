/*
 * Forwards init and uninit calls, by reflection, to a manager object obtained once from a static
 * factory looked up by class name; when that object is null, each call does nothing.
 */
package com.lenovo.lps.reaper.sdk.appinfo;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.sdac.ReflectUtils;

public final class AppInfoBridge {
	private static AppInfoBridge instance = null;

	private Object appInfoManager=null;

	/**
	 * Only the context passed on the first call is used; later contexts are ignored.
	 */
	public static synchronized AppInfoBridge getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoBridge(context);
		}

		return instance;
	}

	private AppInfoBridge(Context context) {
		appInfoManager=ReflectUtils.invokeStaticMethod("com.lenovo.reaper.AppInfoManager", "getDefault", new Class<?>[]{Context.class}, new Object[]{context});
	}

	public void init() {
		if(appInfoManager!=null){
			invoke("init");
		}
	}

	public void uninit() {
		if(appInfoManager!=null){
			invoke("unInit");
		}
	}

	private Object invoke(String methodName) {
		Object value = null;
		if(appInfoManager!=null){
			try {
				// Any exception from the reflective call is swallowed, so the result stays null.
				value = ReflectUtils.invokeNoArgMethod(appInfoManager, methodName);

			} catch (Exception ex) {

			}
		}
		return value;
	}

}

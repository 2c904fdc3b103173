/*
 * Web view bound to its activity that exposes a HomeJsInterface object to page scripts under the
 * name given in the call.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

/** The "my center" page's web view, with the page's JS bridge. */
public class HomeWebView extends BaseWebView {

	public HomeWebView(HomeHtmlActivity activity) {
		super(activity);
		addJavascriptInterface(new HomeJsInterface(activity, this), "LenovoID");
	}
}

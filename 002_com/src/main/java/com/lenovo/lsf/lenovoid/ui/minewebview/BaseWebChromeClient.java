/*
 * Three openFileChooser overloads all end in the two-argument form, which only writes a log line
 * and leaves uploadMsg untouched. The hosting activity is kept from the constructor, which
 * BaseWebView calls.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

public class BaseWebChromeClient extends WebChromeClient {

	private BaseHtmlActivity mBaseHtmlActivity;

	public BaseWebChromeClient(BaseHtmlActivity l) {
		this.mBaseHtmlActivity = l;
	}
	
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		LenovoLog.info("bug", "==> 3.0");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		LenovoLog.info("bug", "==< 3.0");
		openFileChooser(uploadMsg, "");
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		LenovoLog.info("bug", "==>4.1");
		openFileChooser(uploadMsg, "");
	}
}

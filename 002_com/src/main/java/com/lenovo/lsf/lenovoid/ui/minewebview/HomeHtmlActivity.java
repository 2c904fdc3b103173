/*
 * Concrete page host. It builds a HomeWebView, reads the start address and a browser-button flag
 * from the launching intent, starts loading and records an analytics event with the address. With
 * no address it returns null, so the base class shows no page. A scan result is passed back into
 * the page through the page's inputScanCode JavaScript function.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;

public class HomeHtmlActivity extends BaseHtmlActivity {

	private String TAG = HomeHtmlActivity.class.getSimpleName();
	/**
	 * 这里是扫一扫特有的requestCode
	 */
	public static final int SCANNIN_GREQUEST_CODE = 100;
	
	protected static final int MSG_RETURN_TOKEN = 0;

	private HomeWebView mHomeWebView;

	@Override
	protected BaseWebView initWebViewFrameLayout() {
		mHomeWebView = new HomeWebView(this);
        mHomeWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        url = getIntent().getStringExtra("key_html_content_url");
        // Defaults to true, so the browser button stays unless the caller passes false.
        boolean showBrowser = getIntent().getBooleanExtra("showBrowser", true);
        if (!showBrowser){
			mBrowserView.setVisibility(View.GONE);
			mBrowserViewGap.setVisibility(View.GONE);
		}
        LenovoLog.debugTagged("777", "initWebViewFrameLayout >> url : " + url);
        
        if (!TextUtils.isEmpty(url)) {
				mHomeWebView.loadUrl(url);
			    trackerEnterWebActivity(url);
		 }else{
			return null;
		}
		return mHomeWebView;
	}
	
	
	 
	@Override
	protected void handlerEmptViewClick(boolean doResetWithBase) {
	}


	@Override
	protected void onActivityResult(int requestCode, int	 resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// data is read without a null check, so a RESULT_OK result must come with an
				// intent.
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(this);
				// Both arguments go inside double quotes; the scan text is escaped first, and the
				// network flag becomes the text true or false.
				mHomeWebView.loadUrl("javascript:inputScanCode(\"" + escapeJsString(result) + "\",\"" + isNetworkAvailable + "\")");
			}
			break;
		}

	}


	private static String escapeJsString(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}

	private void trackerEnterWebActivity(String url) {
		// 和url一起记录
		tracker("minewebview", url);
	}
	
	private void tracker(String buttonName, String value) {
		AnalyticsTracker.getInstance().trackEvent("minewebviewcategoty", buttonName,
				value, (int) System.currentTimeMillis());
	}
}

/*
 * Shows a payment page in a full-screen WebView and turns the page's navigations into payment
 * hand-offs. The static startActivity packs channel, order id and URL into the intent, and
 * onCreate reads them back and loads the URL. Every navigation is intercepted: non-ALI_MB channels
 * go to payWeixin and ALI_MB http URLs go to payAliMB, which uses the Alipay PayTask interceptor.
 * Load errors and main-frame HTTP errors go to errorHttp, which reports through the static
 * callback and closes the page. The callback is static, so setPlusCallBack must run before the
 * page reports, and every instance shares it.
 */
package com.lenovo.payplussdk.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lenovo.payplussdk.core.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayH5Activity extends Activity {
	/**
	 * Intent extra keys shared by startActivity, which writes them, and onCreate, which reads
	 * them.
	 */
	public static String TAG_URL = "tag_url";
	public static String TAG_ORDERID = "tag_orderId";
	public static String TAG_CHANNLE = "tag_channle";
	private String mUrl, orderId, channle;
	private WebView webView;
	/**
	 * A single callback shared by every instance; errorHttp skips reporting when it is null.
	 */
	private static PayPlusCallBack mPlusCallBack;

	public static void setPlusCallBack(PayPlusCallBack plusCallBack) {
		mPlusCallBack = plusCallBack;
	}

	/**
	 * Starts from the caller's activity with INTENT_CODE (200), so any result is delivered to that
	 * caller's onActivityResult.
	 */
	public static void startActivity(Activity activity, String channel,
			String orderId, String url) {
		Intent intent = new Intent(activity, PayH5Activity.class);
		intent.putExtra(TAG_CHANNLE, channel);
		intent.putExtra(TAG_ORDERID, orderId);
		intent.putExtra(TAG_URL, url);
		activity.startActivityForResult(intent, PayPlusClient.INTENT_CODE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		orderId = getIntent().getStringExtra(TAG_ORDERID);
		mUrl = getIntent().getStringExtra(TAG_URL);
		channle = getIntent().getStringExtra(TAG_CHANNLE);
		webView = new WebView(this);
		setContentView(webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setBlockNetworkImage(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
		webView.loadUrl(mUrl);
		// The WebView is hidden right after loading starts, and no code in this class makes it
		// visible again, so the page works without being seen.
		webView.setVisibility(View.INVISIBLE);
		new StringBuilder("PayH5Activity mUrl:").append(mUrl);
		Logger.trace();
		webView.setWebViewClient(new WebViewClient() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every branch returns true, so the WebView never follows a link by itself; the
                // pay methods decide what gets loaded.
                if (Build.VERSION.SDK_INT>=21) {
                	String url = request.getUrl().toString();
            		Logger.trace();
            		boolean isAliMb = TextUtils.equals(channle,ProductCode.ALI_MB.getType());
        			if (!isAliMb) {
        				payWeixin(view, url);
        			} else {
        				// For ALI_MB, a URL with any scheme other than http is swallowed and
        				// nothing is loaded.
        				if (request.getUrl().toString().startsWith("http") || request.getUrl().toString().startsWith("https")) {
        					payAliMB(view, url);
        				} else {
        					return true;
        				}
        				
        			}
        			return true;
                }
                return true;
            }

			// The String overload repeats the same routing for platforms that call this older
			// signature.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.trace();
				boolean isAliMb = TextUtils.equals(channle,ProductCode.ALI_MB.getType());
				if (!isAliMb) {
					payWeixin(view, url);
				} else {
					if (url.startsWith("http") || url.startsWith("https")) {
						payAliMB(view, url);
					} else {
						return true;
					}
					
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, and no failure is reported to the callback.
				handler.cancel();
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// The error code and description of WebResourceError are read only on API 23 and
				// above; the deprecated overload below covers 21 and 22.
				if (Build.VERSION.SDK_INT >= 23) {
					errorHttp(error.getErrorCode(), error.getDescription().toString());
				}
			}

			@Override
	        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
	            super.onReceivedHttpError(view, request, errorResponse);
	            // An HTTP error status on the main page reports the failure and closes the page;
	            // subresource errors are ignored.
	            if (request.isForMainFrame()) {
	                errorHttp(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
	            }
	        }

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// This overload is deprecated, yet it still reports errors through errorHttp below API 23.
				if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
					errorHttp(errorCode, description);
				}
			}

			
		});
	}
	
	/**
	 * Reports the failure once with the WebView error code or HTTP status as text, for example -2 becomes "-2",
	 * then closes the activity.
	 */
	private void errorHttp(int errorCode, String description) {
		// The order id is passed as the callback's code argument, and the numeric error as its
		// message.
		if (mPlusCallBack != null) {
			mPlusCallBack.onFailed(orderId, String.valueOf(errorCode), description);
		}
		new StringBuilder("PayH5Activity errorHttp errorCode :").append(errorCode).append("  description:").append(description);
		Logger.trace();
		// Finishing returns control to the caller that started this activity for result.
		finish();
	}

	private boolean payWeixin(WebView view, String url) {
		if (url.startsWith("weixin://wap/pay?")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivityForResult(intent, PayPlusClient.INTENT_CODE);
			finish();
			return true;
		}
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "https://pay.vendor.example/api/");
		view.loadUrl(url, extraHeaders);
		return false;
	}
	
	/**
	 * If the Alipay PayTask recognises the URL, it runs the payment and later calls onPayResult.
	 * Otherwise the URL is loaded normally.
	 */
	private void payAliMB(final WebView view, final String url) {
		PayTask task = new PayTask(this);
		boolean isIntercepted = task.payInterceptorWithUrl(url, true,
				new H5PayCallback() {
					@Override
					public void onPayResult(final H5PayResultModel result) {
						Log.i("payplusSDK","------getResultCode :"+result.getResultCode()+"  getReturnUrl : "+result.getReturnUrl());
						// Success is reported with whatever result code the SDK returns, passed as
						// the message argument, with the order id as the code and empty data.
						mPlusCallBack.onSucess(orderId, result.getResultCode(), "");
						final String url = result.getReturnUrl();
						if (!TextUtils.isEmpty(url)) {
							// The return URL is loaded through runOnUiThread because WebView calls
							// must be made on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view.loadUrl(url);
								}
							});
							
						}
						finish();
					}
				});

		if (!isIntercepted) {
			view.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting webView to null after destroy means a repeated onDestroy skips the teardown.
		if (webView != null) {
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			webView = null;
			Log.i("payplusSDK","------onDestroy------");
		}
		
	}
}

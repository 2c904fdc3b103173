/*
 * Hosts a web page in a full-screen activity and switches between three layers: a loading panel, a
 * network-error panel and the page itself. onCreate sets the layout, builds the handler, queues
 * the loading panel and asks the subclass for the web view, which is added to the container only
 * when it is non-null. Every public show or hide request is posted to mHandler, so web view
 * callbacks can ask for UI changes that then run on the main looper in the order they were posted.
 * Tapping the error panel clears the client's error flag, brings back the loading panel and
 * reloads url.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

/**
 * Subclasses supply the web view and set url; the back, close and browser buttons all go through
 * onClick.
 */
public abstract class BaseHtmlActivity extends Activity implements
		View.OnClickListener {
	private String TAG = BaseHtmlActivity.class.getSimpleName();

	/**
	 * 加载View
	 */
	private ViewStub mLoadingViewStub;
	/**
	 * Null until the stub is first inflated. A ViewStub can be inflated only once, so after that
	 * only this view's visibility changes.
	 */
	private LinearLayout mLoadingView;

	/**
	 * 空白View
	 */
	private ViewStub mEmptyViewStub;
	/**
	 * Null until the error panel is first shown; after that it is reused and only its visibility
	 * is toggled.
	 */
	private LinearLayout mEmptyView;

	/**
	 * 网页填充区域
	 */
	private FrameLayout mWebViewContainerFrameLayout;

	/**
	 * 导航栏 返回Button
	 */
	private TextView mBackView;

	/**
	 * 关闭Button
	 */
	private TextView mCloseView;

	/**
	 * 在浏览器中打开Button
	 */
	protected TextView mBrowserView;

	/**
	 * Divider next to the browser button; a subclass hides both together.
	 */
	protected View mBrowserViewGap;

	/**
	 * Built in initHandler while onCreate runs, so its messages run on the main looper; it must
	 * exist before showLoadingView is called.
	 */
	private Handler mHandler;


	/**
	 * Message codes for mHandler; MSG_SHOW_RETRY_UI carries the BaseWebViewClient in msg.obj.
	 */
	private static final int MSG_SHOW_LOADING_UI = 100;

	private static final int MSG_HIDE_LOADING_UI = 101;

	private static final int MSG_HIDE_RETRY_UI = 102;

	private static final int MSG_SHOW_RETRY_UI = 103;

	private OnClickEmptyViewListener mOnClickEmptyViewListener;

	/**
	 * 网页容器
	 */
	private WebView mWebView;

	/**
	 * 加载网页URL
	 */

	protected String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI needs the layout set first, and initHandler must run before showLoadingView,
		// which posts to mHandler.
		setContentView(ResourceLookup.getIdentifierRaw(this,"layout","base_html_layout"));
		initUI();
		initHandler();
		// This only posts a message, so the panel appears after onCreate returns and the queue
		// reaches it.
		showLoadingView();
		mWebView = initWebViewFrameLayout();
		LenovoLog.debugTagged(TAG, "onCreate >> webView : " + mWebView);
		// A subclass returns null when it has nothing to load; the container then stays empty and
		// nothing hides the loading panel.
		if (mWebView != null) {
			mWebViewContainerFrameLayout.addView(mWebView);
		}
	}

	private void initUI() {
		mLoadingViewStub = (ViewStub) findViewById( ResourceLookup.getIdentifierRaw(this,"id","loading_view_stub"));
		mEmptyViewStub = (ViewStub) findViewById(ResourceLookup.getIdentifierRaw(this,"id","gw_empty_stub"));
		mWebViewContainerFrameLayout = (FrameLayout) findViewById(ResourceLookup.getIdentifierRaw(this,"id","base_html_web_view_frame_layout"));
		mBackView =  (TextView) findViewById(ResourceLookup.getIdentifierRaw(this,"id","base_webview_back"));
		mCloseView = (TextView) findViewById(ResourceLookup.getIdentifierRaw(this,"id","base_webview_close"));
		mBrowserView = (TextView) this.findViewById(ResourceLookup.getIdentifierRaw(this,"id","base_webview_browser"));
		mBrowserViewGap = this.findViewById(ResourceLookup.getIdentifierRaw(this,"id","base_webview_browser_gap"));
		mBackView.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
		mBrowserView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Stops any load and drops the client so no more page callbacks reach this activity before
		// destroy. clearCache(false) clears only the in-memory cache. Nulling the field makes
		// onKeyDown and onClick fall back to the default handling.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearCache(false);
			mWebView.setWebViewClient(null);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	public void setOnClickEmptyViewListener(OnClickEmptyViewListener l) {
		mOnClickEmptyViewListener = l;
	}

	public interface OnClickEmptyViewListener {
		public void onClick();
	}


	/**
	 * Called once from onCreate after mHandler exists; it may set url and start loading, and it
	 * returns null to show no page.
	 */
	protected abstract BaseWebView initWebViewFrameLayout();


	/**
	 * Hook run when the user taps the error panel, just before the reload.
	 */
	protected abstract void handlerEmptViewClick(boolean doResetWithBase);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks web history first; the default handling runs only when there is no
		// history or no web view.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by name at runtime, so they are compared in an if/else chain rather
		// than in a switch on constants.
		if (id == ResourceLookup.getIdentifierRaw(this,"id","base_webview_back")) {
			if (mWebView != null && mWebView.canGoBack()) {
				  mWebView.goBack();
			}else{
				finish();
			}
		} else if (id == ResourceLookup.getIdentifierRaw(this,"id","base_webview_close")) {
			finish();
		} else if (id == ResourceLookup.getIdentifierRaw(this,"id","base_webview_browser")) {
			// Passes url to whichever app handles ACTION_VIEW; a null or empty url is ignored.
			ViaH5(this,url);
		}
	}

	private void ViaH5(Context context, String url) {

		if (!TextUtils.isEmpty(url)) {
			Uri viaH5 = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, viaH5);
			context.startActivity(intent);
		}
	}



	private void initHandler() {
		// With no looper argument the handler binds to the current thread's looper, which is the
		// main thread because onCreate calls this.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SHOW_LOADING_UI:
					handlerShowLoadingView();
					break;
				case MSG_HIDE_LOADING_UI:
					handlerHideLoadingView();
					break;
				case MSG_HIDE_RETRY_UI:
					handlerHideReTryView();
					break;
				case MSG_SHOW_RETRY_UI:
					// The client travels in msg.obj so the error panel's click handler can clear
					// that client's error flag.
					BaseWebViewClient webViewclient = (BaseWebViewClient) msg.obj;
					handlerShowAllEmptyView(webViewclient);
					break;
				}
			}
		};
	}

	/**
	 * The first call inflates the stub, which makes the panel visible; later calls only toggle
	 * visibility.
	 */
	private void handlerShowLoadingView() {
		if (mLoadingView != null) {
			if (mLoadingView.getVisibility() != View.VISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		} else if (mLoadingViewStub != null) {
			mLoadingView = (LinearLayout) mLoadingViewStub.inflate();
		}
	}

	/**
	 * Sets an already inflated panel to GONE. When the panel does not exist yet, this branch
	 * inflates the stub instead.
	 */
	private void handlerHideLoadingView() {
		if (mLoadingView != null) {
			if (mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.setVisibility(View.GONE);
			}
		} else if (mLoadingViewStub != null) {
			mLoadingView = (LinearLayout) mLoadingViewStub.inflate();
		}
	}

	/**
	 * Does nothing until the error panel has been inflated once.
	 */
	private void handlerHideReTryView() {
		if (mEmptyView != null) {
			if (mEmptyView.getVisibility() != View.GONE) {
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The public show and hide methods only post messages, so web view callbacks may call them and
	 * the changes apply in posting order.
	 */
	public void showLoadingView() {
		mHandler.obtainMessage(MSG_SHOW_LOADING_UI).sendToTarget();
	}

	public void showReTryView() {

	}

	public void hideLoadingView() {
		mHandler.obtainMessage(MSG_HIDE_LOADING_UI).sendToTarget();
	}

	public void hideReTryView() {
		mHandler.obtainMessage(MSG_HIDE_RETRY_UI).sendToTarget();
	}

	public void forceShowReTryView() {
		showLoadingView();
	}

	public void forceHideLoadingView() {
		hideLoadingView();
	}

	/**
	 * Posted rather than run directly; handlerShowAllEmptyView does the work on the main looper.
	 */
	public void showAllEmptyView(BaseWebViewClient webViewclient) {
		Message msg = mHandler.obtainMessage(MSG_SHOW_RETRY_UI);
		msg.obj = webViewclient;
		msg.sendToTarget();
	}

	/**
	 * Hides the loading panel, shows the error panel (inflating it the first time), fills it with
	 * the network-error icon and text, and replaces its click listener on every call.
	 */
	public void handlerShowAllEmptyView(final BaseWebViewClient webViewclient) {
		if (mLoadingView != null) {
			if (mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.setVisibility(View.GONE);
			}
		}

		LenovoLog.debugTagged(TAG, "handlerShowAllEmptyView >> webViewclient : " + webViewclient + " ; mEmptyView : " + mEmptyView
				+" ; mEmptyViewStub : " + mEmptyViewStub);

		if (mEmptyView != null) {
			if (mEmptyView.getVisibility() != View.VISIBLE) {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else if(mEmptyViewStub != null){
			mEmptyView = (LinearLayout) mEmptyViewStub.inflate();
			mEmptyView.setVisibility(View.VISIBLE);
		}

		// Passing -1 makes displayNoData use the text chosen by strType.
		displayNoData(mEmptyView, "NetError", -1);
		if (mEmptyView != null) {
			// The listener is replaced each time the panel is shown, so the client reset on the
			// next tap is the one passed most recently.
			mEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag first matters: otherwise the client's page-start and
					// page-finish callbacks for the reload would bring the error panel straight
					// back.
					webViewclient.resetReceivedError();
					showLoadingView();
					// Called directly, not posted, so the error panel is gone before the reload
					// starts; the loading panel appears when its queued message runs.
					handlerHideReTryView();
					handlerEmptViewClick(false);
					// Reloads url, the address set at start, not whichever page raised the error.
					mWebView.loadUrl(url);
				}
			});
		}
	}

	/**
	 * Finds the icon, text and refresh views inside view, picks drawable and string ids from
	 * strType, and applies them; a strId other than -1 replaces the text. Example: "NetError" with
	 * strId -1 shows the network icon and string and makes the refresh view visible.
	 */
	public void displayNoData(View view, String strType, final int strId) {
		ImageView noPhoneIcon = null;
		TextView noPhoneDes = null;
		TextView noPhoneRefush = null;
		if (view != null) {
			noPhoneIcon = (ImageView) view.findViewById(ResourceLookup.getIdentifierRaw(this,"id","gw_empty_icon"));
			noPhoneDes = (TextView) view.findViewById(ResourceLookup.getIdentifierRaw(this,"id","gw_empty_des"));
			noPhoneRefush = (TextView) view.findViewById(ResourceLookup.getIdentifierRaw(this,"id","gw_empty_refush"));
		}

		// Both stay -1 when strType matches neither known value.
		int drawableId = -1;
		int stringId = -1;

		if ("NetError".equals(strType)) {
			drawableId = ResourceLookup.getIdentifierRaw(this,"drawable","gw_emtpy_network");
			stringId = ResourceLookup.getIdentifierRaw(this,"string","gw_empty_network");
			if (noPhoneRefush != null) {
				noPhoneRefush.setVisibility(View.VISIBLE);
			}
		} else if ("NoData".equals(strType)) {
			drawableId = ResourceLookup.getIdentifierRaw(this,"drawable","gw_empty_no_data");
			stringId = ResourceLookup.getIdentifierRaw(this,"string","gw_empty_no_data");
			if (noPhoneRefush != null) {
				noPhoneRefush.setVisibility(View.INVISIBLE);
			}
		}

		if (noPhoneIcon != null) {
			noPhoneIcon.setImageResource( drawableId);
		}
		if (noPhoneDes != null) {
			// setText(int) treats the value as a string resource id.
			noPhoneDes.setText(strId != -1 ? strId : stringId);
		}
	}


	/**
	 * Called by the web view client after each page that finishes without an error; it does
	 * nothing here, so subclasses may override it.
	 */
	public void trackSelfEnter() {

	}
}

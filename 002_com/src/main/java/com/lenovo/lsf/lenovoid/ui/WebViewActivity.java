/*
 * Shows a web page from the "url" extra in an embedded WebView and turns what the page does into
 * an activity result. The WebViewClient sorts each navigation: wtai call links open the dialer,
 * non-http links end the activity with the URL as result data, links to another scheme or host
 * open outside, and same-site links load in place. Two JavaScript bridges let the page close the
 * activity or hand back an authorization response, which is parsed into a ticket that is either
 * stored with the account or passed to the static callback. The onReceivedError flag, shared by
 * the WebViewClient and WebChromeClient, decides whether the page or the error layout is shown.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.net.HttpParser;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.pop.util.ToastUtil;

import java.io.StringReader;

/**
 * WebView activity
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WebViewActivity";
    private WebView mWebView;
    private LinearLayout mProgressLayout;
    private LinearLayout mErrorLayout;
    private ProgressBar mProgressBar;

    private TextView mErrorRefresh;
    private Context mContext;
    private String mAccountName;
    private String mRid;
    /**
     * Set by onReceivedError and cleared by the chrome client once progress passes 60, so one
     * failure keeps the error layout up for one load and then resets; while it is set,
     * onPageStarted stops any new load.
     */
    private boolean onReceivedError = false;
    /**
     * After the mc prefix comes the number to dial; sd and ap links make shouldOverrideUrlLoading
     * return false, leaving them to the WebView itself.
     */
    static final String SCHEME_WTAI = "wtai://wp/";
    static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
    static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
    static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
    /**
     * Static, so one listener is shared by every instance and stays until setCallBack replaces it;
     * outside the package path the agree branch of getUSTbyUserAuthorize calls it without a null
     * check.
     */
    private static OnAuthenListener callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceLookup.getIdentifier(this, "layout", "webview"));
        initViews();

        // shouldOverrideUrlLoading reads this same extra again to compare hosts, so the launching
        // intent must carry it.
        String url = getIntent().getStringExtra("url");
        // Outside the package path mAccountName and mRid stay null, and OnAgree then takes the
        // account name from the ticket.
        if (SdkUtils.isLsfPackage(mContext)) {
            mAccountName = getIntent().getStringExtra("current_account");
            mRid = getIntent().getStringExtra("rid");
        }
        mWebView.loadUrl(url);

    }

    private void initViews() {
        mProgressLayout = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "progressBar_layout"));
        mErrorLayout = (LinearLayout) findViewById(ResourceLookup.getIdentifier(this, "id", "error_layout"));
        mProgressBar = (ProgressBar) findViewById(ResourceLookup.getIdentifier(this, "id", "progressBar"));
        mErrorRefresh = (TextView) findViewById(ResourceLookup.getIdentifier(this, "id", "error_refresh"));
        mErrorRefresh.setOnClickListener(this);

        mWebView = (WebView) findViewById(ResourceLookup.getIdentifier(this, "id", "webview"));
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        // JavaScript and both bridges are set up before onCreate calls loadUrl, so the first page
        // can already reach them; both names expose the same finish methods.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JsProcessClass(), "JsMethodForAndroid");
        mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
    }
    
    public static void setCallBack(final OnAuthenListener call) {
        callBack = call;
    }


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for a null URL means nothing is loaded.
            if (url == null) {
                return true;
            }

            try {
                if (url.startsWith(SCHEME_WTAI)) {
                    if (url.startsWith(SCHEME_WTAI_MC)) {
                        // wtai://wp/mc;number
                        String number = url.substring(SCHEME_WTAI_MC.length());
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + number));
                        startActivity(callIntent);
                        return true;
                    } else if (url.startsWith(SCHEME_WTAI_SD)) {
                        return false;
                    } else if (url.startsWith(SCHEME_WTAI_AP)) {
                        return false;
                    }
                }
                // non-http links hand the URL back to the caller
                if (!url.startsWith("http")) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    // The caller gets the URL as intent data with RESULT_OK, so a custom-scheme
                    // link from the page ends the flow and reports back.
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }
            } catch (Exception e) {
            }
            // only pages of the site the activity was opened on load here, where the bridges can be
            // called; links to other sites open outside
            Uri link = Uri.parse(url);
            Uri start = Uri.parse(getIntent().getStringExtra("url"));
            if (!TextUtils.equals(link.getScheme(), start.getScheme()) || !TextUtils.equals(link.getHost(), start.getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, link));
                } catch (Exception e) {
                }
                return true;
            }
            // The page is loaded here and true returned, so the WebView does not also load it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH onPageStarted : " + url);

            // After an error, a new load is stopped at once so the error layout stays in place.
            if (onReceivedError) {
                view.stopLoading();
            } else {
                mProgressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH onPageFinished : " + url);
            // Runs even after a failed load, so the progress layout is always hidden when loading
            // ends.
            mProgressLayout.setVisibility(View.GONE);
            mWebView.requestFocus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LenovoLog.debugTagged(TAG, "HHHHHH onReceivedError : errorCode = " + errorCode);
            LenovoLog.debugTagged(TAG, "HHHHHH onReceivedError : description = " + description);
            LenovoLog.debugTagged(TAG, "HHHHHH onReceivedError : failingUrl = " + failingUrl);
            onReceivedError = true;
            mErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH onReceivedSslError : " + error);
            // Any certificate error cancels the request rather than going on with it.
            handler.cancel();
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH onProgressChanged : newProgress : " + newProgress);
            mProgressBar.setProgress(newProgress);
            // Example: progress 70 with the flag set shows the error layout and clears the flag;
            // the next load that passes 60 shows the web view again.
            if (newProgress > 60) {
                LenovoLog.debugTagged(TAG, "HHHHHHHHHHH onProgressChanged : onReceivedError = " + onReceivedError);
                if (onReceivedError) {
                    onReceivedError = false;
                    mWebView.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                }

            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item, group 1, id 1; onOptionsItemSelected reloads for any item without
        // checking its id.
        menu.add(1, 1, 0, ResourceLookup.getIdentifier(this, "string", "webview_refresh"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mWebView.reload();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each bridge method ends the activity; the two that take a string show it as a toast first.
     */
    private class JsProcessClass { // js
        // finishActivity
        @android.webkit.JavascriptInterface
        public void finishActivity() {
            WebViewActivity.this.finish();
        }

        // finishChangeUn
        @android.webkit.JavascriptInterface
        public void finishChangeUn(String username) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            ToastUtil.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        // finishChangePwd
        @android.webkit.JavascriptInterface
        public void finishChangePwd(String password) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH finishChangePwd");
            ToastUtil.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        // finishAndRefreshTgt
        @android.webkit.JavascriptInterface
        public void finishAndRefreshTgt() {
            WebViewActivity.this.finish();
        }

    }

    /**
     * Carries the same four methods as JsProcessClass, plus history clearing and the authorization
     * result.
     */
    private class LenovoID { // js
        // finishActivity
        @JavascriptInterface
        public void finishActivity() {
            WebViewActivity.this.finish();
        }

        // finishChangeUn
        @JavascriptInterface
        public void finishChangeUn(String username) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
            ToastUtil.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        // finishChangePwd
        @JavascriptInterface
        public void finishChangePwd(String password) {
            LenovoLog.debugTagged(TAG, "HHHHHHHHHHH finishChangePwd");
            ToastUtil.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
            WebViewActivity.this.finish();
        }

        // finishAndRefreshTgt
        @JavascriptInterface
        public void finishAndRefreshTgt() {
            WebViewActivity.this.finish();
        }

        // clearHistory
        @JavascriptInterface
        public void clearHistory() {
            LenovoLog.info(TAG, "clearHistory");
            // bridge calls come on another thread; the web view is used on the UI thread only
            runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.clearHistory();
                }
            });
        }

        @JavascriptInterface
        public void getUSTbyUserAuthorize(String responseCode, String responseString) {
            StringReader responseStringSr = new StringReader(responseString);
            if ("1".equalsIgnoreCase(responseCode)) {
                String OnAgreeSt = HttpParser.parseSTData(responseStringSr);
                if (SdkUtils.isLsfPackage(mContext)) {
                    OnAgree(OnAgreeSt);
                } else {
                    callBack.onFinished(true, OnAgreeSt);    
                }
                finish();

            } else {
                String permissionRes = HttpParser.parseError(responseStringSr);
                OnDeny(permissionRes);
                if (callBack != null) {
                    callBack.onFinished(false, permissionRes);
                }
                LenovoLog.info(TAG, "permissionRes:" + permissionRes);
                finish();

            }

        }

    }

    /**
     * Splits the ticket on ":" and puts part 0 into the activity's own intent as "authtoken"; that
     * intent, with its extras, becomes the result. Parts 0 and 1 are saved with the account and
     * the current time in seconds. With exactly four parts, parts 2 and 3 are also saved as
     * extras. Example: "a:b:c:d" with no account name uses "d" as the account, saves a and b, and
     * then c as TgtData and d as TgtDatattl.
     */
    private void OnAgree(String OnAgreeSt) {
        LenovoLog.info(TAG, "OnAgree in  WebViewActivity");
        Intent intent = getIntent();

        LenovoLog.info(TAG, "OnAgreeSt received");

        Time time = new Time();
        time.setToNow();

        String[] mdata = OnAgreeSt.split(":");
        intent.putExtra("authtoken", mdata[0]);
        intent.putExtra("okbSSO", "okbSSO");
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        String lid;
        // An account name from the intent takes priority over the one in the ticket.
        if (mAccountName != null) {
            lid = mAccountName;
        } else if (mdata.length == 4) {
            lid = mdata[3];
        } else {
            // no account to store the ticket under; the result above is already set
            return;
        }
        AccountStore.getInstance();
        AccountStore.saveAccountInfo(mContext, lid, mRid, mdata[0], mdata[1]
                , String.valueOf((time.toMillis(false) / 1000)));
        if (mdata.length == 4) {
            AccountStore.getInstance();
            AccountStore.saveAccountExtra(mContext, "TgtData", mdata[2], lid);
            AccountStore.getInstance();
            AccountStore.saveAccountExtra(mContext, "TgtDatattl", mdata[3], lid);
            AccountStore.getInstance();
            AccountStore.saveAccountExtra(mContext, "TgtDatatime", String.valueOf(time.toMillis(false) / 1000), lid);
        }

    }

    /**
     * The incoming code is only logged; the recorded error is always the localized psauthen_error9
     * text with an empty code.
     */
    private void OnDeny(String permissionRes) {
        LenovoLog.info(TAG, "OnDeny in  WebViewActivity--code：" + permissionRes);
        permissionRes = this.getResources().getString(ResourceLookup.getIdentifier(this, "string", "psauthen_error9"));
        ErrorManager.getInstance().setError("", permissionRes);
        
        

    }

    @Override
    public void onBackPressed() {
        if (callBack != null) {
            callBack.onFinished(false, "USS-0195");
            String description = this.getResources().getString(ResourceLookup.getIdentifier(this, "string", "psauthen_error9"));
            ErrorManager.getInstance().setError("", description);
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the base class's onDestroy runs.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the refresh view in the error layout registers this listener; it reloads the
        // current page.
        if (v.getId() == ResourceLookup.getIdentifier(this, "id", "error_refresh")) {
            mWebView.reload();
        }
    }

	@Override
	public String getCustomTitle() {
		return this.getResources().getString(
				ResourceLookup.getIdentifier(this, "string",
						"lenovouser_app_name"));
	}
}

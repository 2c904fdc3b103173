/*
 * Reports page progress back to a BaseHtmlActivity. A failed load sets receivedError and posts the
 * error panel. While that flag is set, page-start hides the loading panel and page-finish shows
 * the error panel again instead of hiding it. A clean finish hides both panels, then calls the
 * optional OnPageFinishedListener and the activity's trackSelfEnter. The flag stays set until
 * resetReceivedError, which the activity's error panel calls before it reloads.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

public class BaseWebViewClient extends WebViewClient {

  private String TAG = BaseWebViewClient.class.getSimpleName();

  /**
   * Stays set across later loads; only resetReceivedError clears it.
   */
  private boolean receivedError = false;
  
  private boolean mIsLoadResource = false;

  public void resetReceivedError() {
      this.receivedError = false;
  }

  private BaseHtmlActivity mBaseHtmlActivity;
  
  private String DOWNLOAD_PKGNAME_KEY = "pkgnamefgc=";
  
  private OnPageFinishedListener mOnPageFinishedListener;
  
  public interface OnPageFinishedListener {
        public void onPageFinished(WebView view);
        
    }

  public void setOnPageFinishedListener(OnPageFinishedListener listener) {
      this.mOnPageFinishedListener = listener;
  }


  public BaseWebViewClient(BaseHtmlActivity activity) {
     this.mBaseHtmlActivity = activity;
  }

  public void doUpdateVisitedHistory(WebView view, String url,
        boolean isReload) {
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
     return super.shouldOverrideUrlLoading(view, url);
  }

  /**
   * Returns the text after "pkgnamefgc=" up to the next '&' or the end, or null when the key is
   * missing or the value is empty. Example: "a?pkgnamefgc=x.y&z=1" gives "x.y", and
   * "a?pkgnamefgc=&z=1" gives null.
   */
  protected String getPackageNameFromString(String url) {
     if(url == null || url.length() == 0) {
        return null;
     }

     try {
        int index = url.indexOf(DOWNLOAD_PKGNAME_KEY);
        if(index != -1) {
           String trim = url.substring(index + DOWNLOAD_PKGNAME_KEY.length());
           LenovoLog.info(TAG, "=getPackageNameFromString==pkgnamewithtail=" + trim);
           if(trim != null && trim.length() != 0) {
              index = trim.indexOf("&");
              LenovoLog.info(TAG, "=getPackageNameFromString==index=" + index);
              if(index != -1) {
                 trim = trim.substring(0, index);
              }

              if(trim != null && trim.length() != 0) {
                 return trim;
              }
           } 
        }        
     } catch(Exception e) {
     }

     return null;
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {

     LenovoLog.debugTagged(TAG, "onPageStarted >> webview : " + view + " ; url : " + url);

     onPageStartedC(view, url, favicon);
     super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onPageFinished(WebView view, String url) {

     LenovoLog.debugTagged(TAG, "onPageFinished >> webview : " + view + " ; url : " + url);
     
     OnPageFinishedC(view, url);
     
     super.onPageFinished(view, url);
  }

  public void OnPageFinishedC(WebView webview, String url) {
     LenovoLog.debugTagged(TAG, "OnPageFinishedC >> webview : " + webview + " ; paramString : " + url + " ; receivedError : " + receivedError);
     
     // A failed page still finishes; posting the error panel again here keeps it above whatever
     // the web view rendered.
     if (receivedError) {
        this.mBaseHtmlActivity.showAllEmptyView(this);
        return;
     }
     
     // These hides are posted, so they run after any show request already in the queue.
     this.mBaseHtmlActivity.hideLoadingView();
     this.mBaseHtmlActivity.hideReTryView();
     
     if (mOnPageFinishedListener != null) {
       mOnPageFinishedListener.onPageFinished(webview);
     }
     
     this.mBaseHtmlActivity.trackSelfEnter();
  }

  public void onPageStartedC(WebView view, String url, Bitmap favicon) {

     LenovoLog.debugTagged(TAG, "onPageStartedC >> WebView : " + view + " ; paramString : " + url);
     
     // With an error pending, the loading panel is hidden so it does not cover the error panel.
     if (receivedError ) {
        this.mBaseHtmlActivity.forceHideLoadingView();
        return;
     }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode,
                      String description, String failingUrl) {
     // The flag is set before posting so the page-finish that follows also sees it.
     this.receivedError = true;
     this.mBaseHtmlActivity.showAllEmptyView(this);
     super.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    mIsLoadResource = true;
    super.onLoadResource(view, url);
  }

}

/*
 * Web view set up for pages hosted by BaseHtmlActivity. It enables JavaScript, file access and
 * plugins, bypasses the HTTP cache, fits pages to the screen width, hides scrollbars and takes its
 * user agent from DeviceInfo2. The constructor also installs a BaseWebViewClient and a
 * BaseWebChromeClient bound to the given activity, so every instance reports page start, finish
 * and error back to that activity.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.util.DeviceInfo2;

public class BaseWebView extends WebView {

   private String TAG = BaseWebView.class.getSimpleName();

   public BaseWebView(BaseHtmlActivity activitylistener) {

      super(activitylistener);
      WebSettings webSettings = this.getSettings();
      webSettings.setJavaScriptEnabled(true);
      // 设置是否允许WebView使用File协议
      webSettings.setAllowFileAccess(true);
      // 设置是否允许使用插件
      webSettings.setPluginState(WebSettings.PluginState.ON);

      // LOAD_NO_CACHE fetches from the network each time, so a lost connection shows up as a load
      // error rather than as a cached page.
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      webSettings.setAppCacheEnabled(true);

      // With setLoadWithOverviewMode, pages are zoomed out to fit the view width.
      webSettings.setUseWideViewPort(true);

      webSettings.setLoadWithOverviewMode(true);

      String userAgent = DeviceInfo2.getUserAgent();
      webSettings.setUserAgentString(userAgent);

      this.setHorizontalScrollbarOverlay(true);
      this.setVerticalScrollbarOverlay(true);
      // 水平、垂直滚动条都不显示
      this.setHorizontalScrollBarEnabled(false);
      this.setVerticalScrollBarEnabled(false);

      // 滚动条显示在内容区域内，不占位置
      this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

      // The clients are bound here, so subclasses get them with no further setup.
      this.setWebViewClient(new BaseWebViewClient(activitylistener));
      this.setWebChromeClient(new BaseWebChromeClient(activitylistener));
      
   }

}

/*
 * Shows one advertisement dialog whose title, HTML content, button label, target URL and ad id all
 * arrive as intent extras. onCreate reads the extras, initialises the image loader, binds the
 * views and fills them. Images in the HTML content come through URLImageParser, which redraws the
 * text once each bitmap arrives. The OK button, the close icon and the back key all end in
 * close(), which, when the checkbox is ticked, marks the matching ad as shown in AdvertiseCache
 * before finishing. The OK button also reports the ad event on a worker thread and opens the web
 * URL.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.pop.advert.AdInfo;
import com.lenovo.pop.advert.AdvertiseApi;
import com.lenovo.pop.advert.AdvertiseCache;
import com.lenovo.pop.advert.AdvertiseList;
import com.lenovo.pop.api.PopWindowApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

@SuppressLint("NewApi")
public class AdvertisementActivity extends Activity implements View.OnClickListener {
    private static final String AD_KEY = "advid_1";
    private TextView m_lb_title;
    private TextView m_lb_content;
    private CheckBox m_cb_show;
    private Button m_btn_ok;
    private ImageView m_iv_adv_close;

    /**
     * Both start empty but are overwritten by getStringExtra in onCreate, which yields null when
     * an extra is absent; the OK handler checks the URL for null and length before using it.
     */
    private String m_advid = "";
    private String m_weburl = "";

    private LinearLayout m_ll_textbottom;
    /** broadcast receiver*/
    private CloseSdkReceiver closeSdkReceiver;
    /**
     * Minimum gap in milliseconds between two accepted clicks, used by isFastDoubleClick.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private Context mContext;
    private static OnAuthenListener callback = null;
    /**
     * Static, so one debounce window is shared by every instance of this activity within the
     * process.
     */
    private static long lastClickTime;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The dialog is shown only on a fresh launch; a recreated instance finishes at once,
        // without showing anything and without touching the cache.
        if (savedInstanceState != null) {
            finish();
            return;
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

        // requestWindowFeature must run before setContentView, or Android throws, so this order
        // has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getIdentifierRaw(this, "layout",
                "com_lenovo_lsf_activity_advertisement"));
        // Touches outside the window don't finish the dialog, so every exit goes through the
        // handlers that call close().
        setFinishOnTouchOutside(false);

        Intent intent =getIntent();
        m_advid = intent.getStringExtra("advid");
        String content = intent.getStringExtra("content");
        String buttonname = intent.getStringExtra("buttonname");
        String titlename = intent.getStringExtra("titlename");
        m_weburl = intent.getStringExtra("weburl");
        // Defaults to false, so without this extra the OK button is INVISIBLE and still takes up
        // its space.
        boolean bshowbutton = intent.getBooleanExtra("isshowbutton", false);

        // The loader must be initialised before showContentMessage runs, because URLImageParser
        // calls ImageLoader.getInstance().loadImage while the HTML is being parsed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initViews();
        showAdvOKBtn(bshowbutton);
        // Clearing first keeps the content view blank when the content extra is missing or empty,
        // since showContentMessage then leaves the view untouched.
        clearContentMessage();
        showTitleMessage(titlename);
        showContentMessage(content);
        showButtonName(buttonname);

        LenovoLog.info("AdvertisementActivity", "AdvertisementActivity onCreate :" + m_advid);
    }

    private void initViews() {
        // Views are found by resource name through ResourceLookup, so each named id has to exist
        // in the inflated layout.
        m_cb_show = (CheckBox)findViewById(ResourceLookup.getIdentifier(this, "id", "cb_nervershow"));
        m_cb_show.setOnClickListener(this);
        m_lb_content = (TextView)findViewById(ResourceLookup.getIdentifier(this, "id", "common_content_text"));
        m_lb_content.setClickable(true);
        // LinkMovementMethod lets taps on links inside the HTML content reach their spans.
        m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());
        m_lb_title = (TextView)findViewById(ResourceLookup.getIdentifier(this, "id", "common_title_text"));
        m_btn_ok = (Button)findViewById(ResourceLookup.getIdentifier(this, "id", "b_ok"));
        m_btn_ok.setOnClickListener(this);
        m_iv_adv_close = (ImageView)findViewById(ResourceLookup.getIdentifier(this, "id", "iv_adv_close"));
        m_iv_adv_close.setOnClickListener(this);

        m_ll_textbottom = (LinearLayout)findViewById(ResourceLookup.getIdentifier(this, "id",
                "edit_center_line_textend"));
    }

    public static void setCallback(OnAuthenListener cb) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");

        // The null check registers the receiver only once per instance, although onResume runs on
        // every return to the foreground; onDestroy unregisters it.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter closeSdkFilter = new IntentFilter();
            closeSdkFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, closeSdkFilter);
        }
    }

    @Override
    protected void onDestroy() {
    	if (closeSdkReceiver != null) {
    		unregisterReceiver(closeSdkReceiver);
    	}
    	super.onDestroy();
    }

    /**
     * Returns true when less than 500 ms have passed since the last accepted click. A rejected
     * click leaves lastClickTime unchanged, so the window counts from the last accepted click.
     * Example: a click accepted at 1000, a click at 1300 gives 300 < 500 and is dropped, and a
     * click at 1600 gives 600, is accepted and sets lastClickTime to 1600.
     */
    public static boolean isFastDoubleClick() {

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (timeD < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

	public void onClick(View v) {

        // The debounce covers every view handled here, so a quick double tap on OK can't send the
        // event or open the URL twice.
        if (isFastDoubleClick()) {
            return;
        }

		int id = v.getId();

		if (id == ResourceLookup.getIdentifier(this, "id", "b_ok")) {

            // The event is sent and the URL opened only when a web URL was supplied; either way
            // the dialog closes afterwards.
            if(m_weburl != null && m_weburl.length() > 0) {
                final Context tmpContext = mContext;
                // The ad event is sent on a new plain thread so the click handler does not wait on
                // it; m_advid is read when the thread runs.
                Runnable sendAdvertiseInfoThread = new Runnable() {
                    @Override
                    public void run() {
                        AdvertiseApi.sendAdvertiseInfoEvent(tmpContext, "1", m_advid);
                    }
                };
                new Thread(sendAdvertiseInfoThread).start();

                PopWindowApi.startWebUrl(mContext, m_weburl);
            }

			LenovoLog.info("testadv", "b_ok onClick");
            close();
		} else if (id == ResourceLookup.getIdentifierRaw(this, "id",
				"cb_nervershow")) {

			// Visibility values 4 and 0 are View.INVISIBLE and View.VISIBLE. Ticking the checkbox
			// only logs here; its state takes effect in close().
			if (m_cb_show.isChecked() && (m_btn_ok.getVisibility() == 4)) {
				LenovoLog.info("testadv", "m_cb_show is checked");
			} else if (m_btn_ok.getVisibility() == 0) {
				LenovoLog.info("testadv", "m_cb_show is unchecked");
			}
		} else if (id == ResourceLookup.getIdentifierRaw(this, "id",
				"iv_adv_close")) {
			LenovoLog.info("testadv", "btn_adv_close is onclick");
            close();
		} else if ((id == ResourceLookup.getIdentifierRaw(this, "id",
				"btn_close_quit"))) {
			LenovoLog.info("testadv", "btn_close_quit is onclick");
            close();
		}
	}

    private void close() {
        // Only a ticked checkbox changes the cache, and a null cached list saves nothing. Each
        // item whose id equals m_advid, ignoring case, gets shown set to true and is written back;
        // then the whole list is saved once.
        if (m_cb_show.isChecked()) {
            LenovoLog.info("testadv", "m_cb_show is Checked");
            AdvertiseList advertiseList = AdvertiseCache.getRichTextList(this);
            if (advertiseList != null) {
                for (AdInfo advertiseItem : advertiseList.adList) {
                    if (advertiseItem != null) {
                        if (advertiseItem.id.equalsIgnoreCase(m_advid)) {
                            advertiseItem.shown = m_cb_show.isChecked();
                            advertiseList.updateShowState(m_advid, advertiseItem);
                            LenovoLog.info("testadv", "UpdateAdvertiseItem:" + m_advid);
                        }
                    }
                }
                AdvertiseCache.saveRichTextList(this, advertiseList);
            }
        }

        // The listener, when one is present, is told the dialog finished with MSG_USER_OPEN_POP
        // before the activity ends.
        if (null !=callback) {
            callback.onFinished(true, "MSG_USER_OPEN_POP");
        }

        finish();
    }

    /**
     * Anchors the bottom divider by button state: above layout_start_game when the button is
     * visible, above re_findandreg when it is hidden. In both branches the height of 1 given to
     * the constructor is replaced by 16 pixels.
     */
    private void showAdvOKBtn(boolean bshow) {
		if (bshow) {
			m_btn_ok.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			layoutParams.height = 16;
			layoutParams.addRule(RelativeLayout.ABOVE, ResourceLookup
					.getIdentifierRaw(this, "id", "layout_start_game"));
			m_ll_textbottom.setLayoutParams(layoutParams);

			LenovoLog.info("testadv", "m_btn_ok is show");
		} else {
			m_btn_ok.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			layoutParams.height = 16;
			layoutParams.addRule(RelativeLayout.ABOVE, ResourceLookup
					.getIdentifierRaw(this, "id", "re_findandreg"));
			m_ll_textbottom.setLayoutParams(layoutParams);

			LenovoLog.info("testadv", "m_btn_ok is unshow");
		}
	}

    /**
     * A null or empty title is shown as empty text.
     */
    private void showTitleMessage(String s){
    	if(s == null || s.length() == 0){
    		m_lb_title.setText("");
    	}else{
    		m_lb_title.setText(s);
    	}
    }

    private void showContentMessage(String s){
    	if(s == null || s.length() == 0){

    	}else{
    		// Each call makes a parser tied to the content view, so loaded images refresh that
    		// view.
    		URLImageParser urlimg = new URLImageParser(m_lb_content);
            // API 24 added the overload that takes flags; flag 0 is legacy mode, which matches the
            // older two-argument call used below that level.
            if(Build.VERSION.SDK_INT>= 24) {
                m_lb_content.setText(Html.fromHtml(s, 0, urlimg,null));
            }
            else{
                m_lb_content.setText(Html.fromHtml(s, urlimg,null));
            }
            m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());
            m_lb_content.setVisibility(View.VISIBLE);
    	}
    }

    private void showButtonName(String s){
    	if(s == null || s.length() == 0){

    	}else{
    		m_btn_ok.setText(s);
    	}
    }

    private void clearContentMessage(){
        m_lb_content.setText("");
    }

    @Override
    public void onBackPressed() {
		// Back goes through close() like the close icon, so the checkbox choice is saved and the
		// listener is told before finishing.
		close();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * URLImageParser : loads images referenced in HTML
     */
    public class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView textView) {
            this.mTextView = textView;
        }

        /**
         * Html.fromHtml needs a drawable at once, so an empty URLDrawable is returned immediately.
         * Its bounds stay empty until the bitmap loads, so the image takes no space at first.
         */
        @Override
        public Drawable getDrawable(String source) {
            LenovoLog.info("testadv", "URLImageParser getDrawable : " + source);
            final URLDrawable	urlDrawable = new URLDrawable();
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LenovoLog.info("testadv", "URLImageParser onLoadingComplete 1 : ");
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The loaded bitmap and its pixel size become the drawable's content and
                    // bounds. Setting the same text again makes the TextView lay out again with
                    // the new bounds, which invalidate alone does not do.
                    urlDrawable.bitmap = loadedImage;
                    urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                    mTextView.invalidate();
                    LenovoLog.info("testadv", "URLImageParser onLoadingComplete : " + mTextView.getText());
                    mTextView.setText(mTextView.getText());
                }
            });

            return urlDrawable;
        }


    }
    /**
     * URLDrawable : draws the loaded bitmap
     */
    public class URLDrawable extends BitmapDrawable {
        /**
         * Null until the loader completes, and draw paints nothing until then.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // The bitmap is painted unscaled at the drawable's top-left corner.
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * Replaces each URLSpan in the view's text with a MyURLSpan over the same range, so link taps
     * open through PopWindowApi. clearSpans removes every span from the copy, including style and
     * image spans, and only the URL ranges are added back. If the text is not Spannable, only the
     * movement method changes.
     */
    public static void textHtmlClick(Context context,TextView text) {
            LenovoLog.info("testadv", "textHtmlClick \uff01");
        text.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence textCharSequence = text.getText();
        if (textCharSequence instanceof Spannable) {
            int end = textCharSequence.length();
            Spannable sp = (Spannable) textCharSequence;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(textCharSequence);
            ssb.clearSpans();
            for(URLSpan urlSpan: urlSpans){
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL(),context);
                ssb.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            text.setText(ssb);
        }
    }

     /**
      * Opens its URL through PopWindowApi.startWebUrl with the context given at creation; a null
      * or empty URL is ignored.
      */
     private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private Context mContext;
        MyURLSpan(String url,Context context) {
            mContext = context;
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            if(mUrl != null && mUrl.length() > 0) {
                LenovoLog.info("testadv", "MyURLSpan onClick \uff01");
                Runnable sendAdvertiseInfoThread = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                new Thread(sendAdvertiseInfoThread).start();

                PopWindowApi.startWebUrl(mContext, mUrl);
            }
        }
    }
}

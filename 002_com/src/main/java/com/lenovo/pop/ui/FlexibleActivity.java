/*
 * Shows a pop-up advertisement chosen by the "adId" extra and loads its image. It turns taps on
 * the close icon, close button and quit label into analytics events, web page launches,
 * changeVcoin or activation-code requests, and callbacks to a static listener. onCreate reads the
 * ad record from AdvertiseCache and fills url, token and sessionId, which onClick uses later. Ids
 * "5" and "7" skip the image and the type-based button setup. Callers register the listener
 * through setOnAuthenListener before the activity is shown, since every instance reads the same
 * static field.
 */
package com.lenovo.pop.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.biz.ImageLoadBiz;
import com.lenovo.lsf.lenovoid.ui.ToastDialog;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.advert.AdInfo;
import com.lenovo.pop.advert.AdvertiseApi;
import com.lenovo.pop.advert.AdvertiseCache;
import com.lenovo.pop.advert.AdvertiseList;
import com.lenovo.pop.analytics.Analytics;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.session.UserSession;
import com.lenovo.pop.util.ResourceProxy2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Pop-up activity showing an advertisement.
 */
@SuppressLint("NewApi")
public class FlexibleActivity extends Activity implements OnClickListener {
	private  TextView quitButton;
	/**
	 * Static, so every instance shares it and it outlives them; while it is null, the click and
	 * back handlers skip their callbacks.
	 */
	private static OnAuthenListener authenListener;
	protected boolean allowFinish = true;
	/**
	 * Starts true and is cleared only when the ad image finishes loading; while it is true,
	 * onClick for adId "2" calls finish() before acting.
	 */
	boolean finishOnClick = true;
	private Button closeButton;
	private ImageView closeIcon;
	private ImageView adImage;
	/**
	 * onCreate replaces this default with the "adId" extra, which is null when the extra is
	 * absent; null matches none of the id checks.
	 */
	private String adId = "2";
	private String url;
	private boolean forceShow = false;
	private String imageUri;
	private AdInfo adInfo;
	private String token;
	private Context context;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;

		// A non-null bundle means the system is recreating the activity, so it closes instead of
		// rebuilding the pop-up.
		if (savedInstanceState != null) {
			finish();
			return;
		}
        
		// With outside taps disabled, the pop-up closes only through its buttons, back, or a
		// failed or cancelled image load.
		this.setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceProxy2.getLayoutId(context, "com_lenovo_lsf_activity_flexible"));

		Intent intent = getIntent();
		adId = intent.getStringExtra("adId");
		forceShow = intent.getBooleanExtra("forceShow", false);
		imageUri = intent.getStringExtra("imageUri");
		
		 // url, token and sessionId stay null when the cache has no list or no entry with this id;
		 // onClick passes token and sessionId to changeVcoin.
		 AdvertiseList list = AdvertiseCache.get123List(context) ;
		 if (list != null) {
			 adInfo = list.findById(adId);
			 if (adInfo != null) {
				 url = adInfo.webUrl;
          		 token = adInfo.appAdwordId;
          		 sessionId = adInfo.vbActivityId;
         	 }
	      }

		LenovoLog.debugTagged("advsertise","adid=======" + adId + "=forceShow=" + forceShow + "   imageUri = " + imageUri);

		closeIcon = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_cha"));
		closeIcon.setOnClickListener(this);
		closeButton = (Button) findViewById(ResourceProxy2.getIdentifier(this, "id", "btn_close"));
		closeButton.setOnClickListener(this);
		quitButton = (TextView) findViewById(ResourceProxy2.getIdentifier(this, "id", "btn_close_quit"));
		quitButton.setOnClickListener(this);

		// Ids "5" and "7" keep the image hidden and skip the close-button setup, leaving only the
		// quit label and the close icon.
		if(!"5".equals(adId) && !"7".equals(adId)) {
	        adImage = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_advertise"));
	  		adImage.setVisibility(View.VISIBLE);
	  		if(!TextUtils.isEmpty(imageUri)) {
                int radius = 5;
	  			// The listener finishes the activity on failure or cancellation; on success it
	  			// clears finishOnClick, so a later tap on the close button for adId "2" no longer
	  			// finishes before acting.
	  			ImageLoadBiz.INIT.loadImageRadius(imageUri.trim(),adImage,radius,new ImageLoadingListener() {
	  				@Override
	  				public void onLoadingStarted(String imageUri, View view) {
	  				}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						FlexibleActivity.this.finish();
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						finishOnClick = false;
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						FlexibleActivity.this.finish();
					}
				});
	  		} else {
	  			// finish() does not end onCreate, so the remaining setup and the show tracking
	  			// below still run.
	  			finish();
	  		}
	  		
	  		// This reads finishOnClick as it stands at this point; the type checks below override
	  		// the visibility whenever adInfo has type 0, 1 or 2.
	  		if(!finishOnClick) {
		  		closeButton.setVisibility(View.VISIBLE);
	  		} else {
	  			closeButton.setVisibility(View.GONE);
	  		}

	  		// For type 0 the button appears only when the ad has a web url, which a tap on it
	  		// opens; an unknown type or a missing adInfo keeps the visibility set above.
	  		if(adInfo != null && 0 == adInfo.type) { // ordinary
	  			if(!TextUtils.isEmpty(url)) {
	  				closeButton.setVisibility(View.VISIBLE);
	  				closeButton.setText(ResourceProxy2.getIdentifier(this.context, "string", "com_lenovo_lsf_watch_text"));
	  			} else {
	  				closeButton.setVisibility(View.GONE);
	  			}
	  			Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_photo");
	  		} else if(adInfo != null && 1 == adInfo.type) { // vcoin
		  		closeButton.setVisibility(View.VISIBLE);
				closeButton.setText(ResourceProxy2.getIdentifier(this.context, "string", "com_lenovo_pop_vb_get_vb"));
	  			Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_vcoin");
	  		} else if(adInfo != null && 2 == adInfo.type) { // activation
		  		closeButton.setVisibility(View.VISIBLE);
				closeButton.setText(ResourceProxy2.getIdentifier(this.context, "string", "com_lenovo_pop_vb_get_active"));
	  			Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_active");
	  		} 
			
		}
		
		// Recorded on every onCreate that gets past the bundle check, including one where a
		// missing image already called finish().
		Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_activity_show");
		AppUtils.recordAdShown(this);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns off every callback.
	 */
	public static void setOnAuthenListener(OnAuthenListener listener) {
		authenListener = listener ;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int ID = v.getId() ;
		
		// Ids are resolved by name through ResourceProxy2 on every click, the same way onCreate
		// found the views.
		if (ID == ResourceProxy2.getIdentifier(this,"id","btn_close")) {
			LenovoLog.debugTagged("FlexibleActivity","onClick button =" + adId);
			if (authenListener != null) {
        		authenListener.onFinished(true, "MSG_USER_OPEN_POP") ;
        	} 
			// Id "6" opens the ad url whatever its type; a null url makes toLowerCase throw, and
			// the catch only logs, so the activity stays open.
			if("6".equals(adId)) {
				try{
					Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_photo_single");
					LenovoLog.debugTagged("FlexibleActivity","url =" + url);
			        String actUrl = url ;
			        if (!actUrl.toLowerCase().startsWith("http")) {
			        	actUrl = "http://" + actUrl ;
			        }
			        PopWindowApi.startWebUrl(this,actUrl);
			        finish();
				}catch(Exception e){
					LenovoLog.debugTagged("FlexibleActivity","advertise flexiable activity open url exception"+e);
				}
				return;
			}
			// If finishOnClick is still true, finish() is called first, and the type branch below
			// still runs on the finishing activity.
			if("2".equals(adId)) {
				if(finishOnClick)
					finish();
				
	  		    if(adInfo != null && 0 == adInfo.type) {
	  		    	try{
						Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_photo");
						LenovoLog.debugTagged("FlexibleActivity","url =" + url);
				        String actUrl = url ;
				        if (!actUrl.toLowerCase().startsWith("http")) {
				        	actUrl = "http://" + actUrl ;
				        }
				        PopWindowApi.startWebUrl(this,actUrl);
				        finish();
					}catch(Exception e){
						LenovoLog.debugTagged("FlexibleActivity","advertise flexiable activity open url exception"+e);
					}
	  			    return;
	  		    } else if(adInfo != null && 1 == adInfo.type) {
 	  		    	LenovoLog.debugTagged("FlexibleActivity","userid =" + UserSession.getInstance().userId);
 	  		    	LenovoLog.debugTagged("FlexibleActivity","username =" + UserSession.getInstance().userName);
 	  		    	// The session token is logged only as "***" or null, never its value.
 	  		    	LenovoLog.debugTagged("FlexibleActivity","st =" + (UserSession.getInstance().st != null ? "***" : null));
 	  		    	LenovoLog.debugTagged("FlexibleActivity","VCoinCode =" + adInfo.vcoinEventId);
	  		    	Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_click_vcoin");
	  		    	// The activity stays open until the result arrives; the toast's callback then
	  		    	// finishes it.
	  		    	AdvertiseApi.changeVcoin(context, AppUtils.getAppId(context), UserSession.getInstance().st,token,sessionId, new OnAuthenListener() {
						@Override
						public void onFinished(boolean success, String message) {
							new ToastDialog(FlexibleActivity.this).showToast(message, new Handler.Callback() {
								@Override
								public boolean handleMessage(Message arg0) {
									FlexibleActivity.this.finish();
									return false;
								}
							});
						}
	  		    	});
					return;
	  		    } else if(adInfo != null && 2 == adInfo.type) {
	  		    	AppUtils.getAppId(context);
	  		    	String st = UserSession.getInstance().st;
	  		    	// result listener is created but not handed on
	  		    	new OnAuthenListener() {
						@Override
						public void onFinished(boolean success, String message) {
							new ToastDialog(FlexibleActivity.this).showToast(message, new Handler.Callback() {
								@Override
								public boolean handleMessage(Message arg0) {
									FlexibleActivity.this.finish();
									return false;
								}
							});
						}
	  		    	};
	  		    	// Sends the session token and the ad's token, then returns without calling
	  		    	// finish().
	  		    	AdvertiseApi.getActivationCode(context, st, token);
	  		    	return ;
	  		    }
	  		    // A null adInfo or an unhandled type leaves the activity open.
	  		    return;
		}
		// For "5" and "7" the close button records a quit event and falls through to the final
		// finish(); any other id returns with the activity still open.
		if("5".equals(adId) || "7".equals(adId)){
			Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_quit_activity_close");
		} else {
			return;
		}
		} else if (ID == ResourceProxy2.getIdentifier(this,"id","iv_cha")) {
			LenovoLog.debugTagged("FlexibleActivity","onClick close =" + adId);

			// Ids other than "5" and "7" record "pop_quit_activity_close"; ids "5" and "7" record
			// "pop_login_activity_close".
			if(!"5".equals(adId) && !"7".equals(adId)){
				Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_quit_activity_close");
			} else {
				Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_activity_close");
			} 

			// Only ids other than "5" and "7" report the close to the listener; those two close
			// without a callback.
			if (!"5".equals(adId) && !"7".equals(adId)) {
				if (authenListener != null) {
					authenListener.onFinished(true, "MSG_USER_CLOSE_POP") ;
				} 
			}

			finish();
			return ;
		} else if(ID == ResourceProxy2.getIdentifier(this,"id","btn_close_quit")) {
			// The quit label reports the same message as the close button, then drops through to
			// the finish() after the chain.
			if (authenListener != null) {
        		authenListener.onFinished(true, "MSG_USER_OPEN_POP") ;
        	} 
		} else {
			return;
		}
		// Reached only from the quit label and from the close button with id "5" or "7".
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is the only path that reports false to the listener; super.onBackPressed() then
		// closes the activity.
		if (authenListener != null) {
    		authenListener.onFinished(false, "MSG_USER_BACK_POP") ;
    	} 
		Analytics.trackEventWithSpecialInfo("gamesdk_activity", "pop_login_activity_back");
		super.onBackPressed();
	}
	
}

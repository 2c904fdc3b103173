/*
 * Shows a pop-up ad screen whose content depends on the "adId" intent extra: ids "5" and "7" get a
 * grid of apps, and any other id gets a single image with an action button. onCreate reads the
 * extras and looks up the matching AdInfo in AdvertiseCache. From it, onCreate takes the web URL,
 * the app-list JSON and two binding values that onClick later uses. The showDefaultPhoto flag is
 * set by showDefaultImage and cleared only when a local bitmap decodes, and it decides whether the
 * action button stays hidden. Clicks and back presses report their outcome through a static
 * OnAuthenListener, which must be set through setAuthListener before the screen opens for those
 * reports to be sent.
 */
package com.lenovo.pop.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.pop.advert.AdInfo;
import com.lenovo.pop.advert.AdvertiseApi;
import com.lenovo.pop.advert.AdvertiseCache;
import com.lenovo.pop.advert.AdvertiseList;
import com.lenovo.pop.advert.AppInfo;
import com.lenovo.pop.analytics.Analytics;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.pop.session.UserSession;
import com.lenovo.pop.util.NetworkUtil;
import com.lenovo.pop.util.ResourceProxy2;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class QuiteActivity extends Activity implements OnClickListener {

	/**
	 * Starts true and becomes false only when a bitmap decodes successfully; while true, the
	 * action button is kept hidden.
	 */
	private boolean showDefaultPhoto = true;
	private ImageView closeIcon;
	private ImageView adImageView;
	private Button closeButton;
	private TextView quitButton;
	private Context context;
	private FrameLayout imageFrame;
	private ImageView imageView;

	/**
	 * This default is overwritten in onCreate by the "adId" extra, which is null when the extra is
	 * absent.
	 */
	private String adId = "2";
	private String imagePath;

	private boolean forceShow = false;
	private LinearLayout watchButtonLayout;
	private List<AppInfo> appList;
	private String appListData;
	private String url;
	private AdInfo adInfo;
	private String bindPayload;
	private String bindExtra;
	private RelativeLayout titleLayout;
	private GridView appGrid;
	private AppAdapter appAdapter;

	/**
	 * Static, so it is shared by every instance and kept until setAuthListener replaces it.
	 */
	private static OnAuthenListener authListener;

	/**
	 * @param listener
	 *            the listener to set
	 */
	public static void setAuthListener(OnAuthenListener listener) {
		authListener = listener;
	}

	protected boolean enabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// When the activity is recreated from saved state, it closes instead of rebuilding, so the
		// pop-up is only ever built on a fresh launch.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		// Touches outside the window do not dismiss it; only the buttons or back close the screen.
		setFinishOnTouchOutside(false);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy2.getLayoutId(context, "com_lenovo_lsf_activity_flexible"));

		Intent intent = getIntent();
		adId = intent.getStringExtra("adId");
		imagePath = intent.getStringExtra("imageSrc");
		forceShow = intent.getBooleanExtra("forceShow", false);

		// If the cache returns null or has no entry for the id, then url, appListData, bindPayload
		// and bindExtra stay null, and the branches below fall back to default images or leave
		// buttons untouched.
		AdvertiseList list = AdvertiseCache.get123List(context);
		if (list != null) {
			adInfo = list.findById(adId);
			if (adInfo != null) {
				url = adInfo.webUrl;
				appListData = adInfo.appListJson;
				bindPayload = adInfo.appAdwordId;
				bindExtra = adInfo.vbActivityId;
			}
		}

		LenovoLog.debugTagged("advsertise", "adid=======" + adId + "=forceShow=" + forceShow);
		LenovoLog.debugTagged("advsertise", "mImagePath=======" + imagePath + "=mUrl=" + url + "=data=" + appListData);

		// Views are resolved by resource name through ResourceProxy2 rather than by generated R
		// constants, so each name must exist in the flexible layout.
		titleLayout = (RelativeLayout) findViewById(ResourceProxy2.getResourceId(this, "id", "common_title_layout"));

		closeIcon = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_cha"));
		closeIcon.setOnClickListener(this);
		imageFrame = (FrameLayout) findViewById(ResourceProxy2.getResourceId(this, "id", "tuwen"));
		imageView = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_tu"));
		closeButton = (Button) findViewById(ResourceProxy2.getIdentifier(this, "id", "btn_close"));
		watchButtonLayout = (LinearLayout) findViewById(ResourceProxy2.getResourceId(this, "id", "layout_btn_watch"));
		quitButton= (TextView) findViewById(ResourceProxy2.getIdentifier(this, "id", "btn_close_quit"));
		quitButton.setOnClickListener(this);
		
		// Ids "5" and "7" take the app-grid path; every other id, including a null one, takes the
		// single-image path.
		if (("5".equals(adId)) || ("7".equals(adId))) {
			if (!TextUtils.isEmpty(appListData)) {
				appList = ResponseParser.parseAppInfoList(appListData);
				// The grid replaces the image frame only when the JSON parses into a non-empty
				// list; an empty or unparseable list falls back to the default quit image.
				if (appList != null && appList.size() > 0) {
					appGrid = (GridView) findViewById(ResourceProxy2.getIdentifier(this, "id", "applist"));
					appGrid.setVisibility(View.VISIBLE);
					LenovoLog.debugTagged("QuiteActivity","oncreate mDataList "+ appList.size());

					appAdapter = new AppAdapter(QuiteActivity.this, appList);
					appGrid.setAdapter(appAdapter);
					watchButtonLayout.setVisibility(View.VISIBLE);
					imageFrame.setVisibility(View.GONE);
					Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_show_new");
				} else {
					// adImageView must be assigned before showDefaultImage runs, because that
					// method writes to it.
					adImageView = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_advertise"));
					adImageView.setVisibility(View.VISIBLE);
					watchButtonLayout.setVisibility(View.VISIBLE);
					showDefaultImage(adId);
				}
			} else {
				adImageView = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_advertise"));
				adImageView.setVisibility(View.VISIBLE);
				watchButtonLayout.setVisibility(View.VISIBLE);
				showDefaultImage(adId);
			}
			// Passes a string resource id, so the quit label is loaded from resources rather than
			// set as literal text.
			quitButton.setText(ResourceProxy2.getIdentifier(context, "string", "com_lenovo_lsf_quit_text"));
		} else {

			adImageView = (ImageView) findViewById(ResourceProxy2.getIdentifier(this, "id", "iv_advertise"));
			adImageView.setVisibility(View.VISIBLE);

			// 显示广告
			try {
				if (adImageView != null) {
					// An empty path, a missing file or a failed decode each leads to the default
					// drawable; only a successful decode clears showDefaultPhoto.
					if (!TextUtils.isEmpty(imagePath)) {
						File file = new File(imagePath);
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
							if (bitmap != null) {
								showDefaultPhoto = false;
								adImageView.setImageBitmap(bitmap);
							} else {
								showDefaultImage(adId);
							}
						} else {
							showDefaultImage(adId);
						}
					} else {
						showDefaultImage(adId);
					}

				}

			} catch (Exception e) {
				// On any exception the default image is shown and the cached AdInfo for this id
				// has its valid flag set to false.
				showDefaultImage(adId);
				if (forceShow) {
					showDefaultImage(adId);
				}

				AdvertiseList list2 = AdvertiseCache.get123List(this);
				if (list2 != null) {
					AdInfo info = list2.findById(adId);
					if (info != null) {
						info.valid = false;
					}
				}

				LenovoLog.debugTagged("QuiteActivity", "advertise flexiable activity exception" + e);
			}

			// 显示按钮
			LenovoLog.debugTagged("QuiteActivity", "advertise login bShowDefaultPhoto " + showDefaultPhoto);

			// This hides the button for any default image, whatever adInfo.type is.
			if (showDefaultPhoto) {
				closeButton.setVisibility(View.GONE);
			}

			// The button label follows adInfo.type. Type 0 shows the watch text only when a URL
			// exists and a real image loaded, otherwise it hides the button. Types 1 and 2 get
			// their own labels. With no adInfo, the button keeps its layout state.
			if (adInfo != null && 0 == adInfo.type) {
				if (TextUtils.isEmpty(url) || showDefaultPhoto) {
					closeButton.setVisibility(View.GONE);
				} else {
					closeButton.setText(ResourceProxy2.getIdentifier(context, "string", "com_lenovo_lsf_watch_text"));
				}
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_photo");
			} else if (null != adInfo && 1 == adInfo.type) {
				closeButton.setText(ResourceProxy2.getIdentifier(context, "string",
						"com_lenovo_pop_vb_get_vb"));
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_vcoin");
			} else if (null != adInfo && 2 == adInfo.type) {
				closeButton.setText(ResourceProxy2.getIdentifier(context, "string", "com_lenovo_pop_vb_get_active"));
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_active");
			}
		}
		// Logged on every onCreate that gets past the saved-state check, whichever path was taken.
		Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_show");
	}

	/**
	 * Chooses the quit drawable for ids "5"/"7" and the login drawable for all others, then hides
	 * closeButton so no action is offered without a real image.
	 */
	private void showDefaultImage(String adId) {
		showDefaultPhoto = true;
		if (("5".equals(adId)) || ("7".equals(adId))) {
			Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_show_default");
			adImageView.setImageResource(ResourceProxy2.getIdentifier(context, "drawable", "com_lenovo_lsf_quit_default"));
		} else {
			Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_activity_show_default");
			adImageView.setImageResource(ResourceProxy2.getIdentifier(context, "drawable", "com_lenovo_lsf_activity_login"));
		}
		closeButton.setVisibility(View.GONE);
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

		// The view ids are only known at runtime through name lookup, so they are compared in an
		// if/else chain instead of a switch.
		if (v.getId() == ResourceProxy2.getIdentifier(this, "id", "btn_close")) {
			LenovoLog.debugTagged("QuiteActivity", "onClick button =" + adId);
			if (authListener != null) {
				authListener.onFinished(true, "MSG_USER_OPEN_POP");
			}
			if ("6".equals(adId)) {
				try {
					Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_click_photo_single");
					LenovoLog.debugTagged("QuiteActivity", "url =" + url);
					String target = url;
					if (!target.toLowerCase().startsWith("http")) {
						target = "http://" + target;
					}
					Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
					startActivity(webintent);
					finish();
					return;
				} catch (Exception e) {
					LenovoLog.debugTagged("QuiteActivity", "advertise flexiable activity open url exception" + e);
					return;
				}
			} else if ("2".equals(adId)) {
				// finish() only schedules the close; execution continues into the type checks
				// below.
				if (showDefaultPhoto) {
					finish();
				}
				if (adInfo != null && 0 == adInfo.type) {
					try {
						Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_click_photo");
						LenovoLog.debugTagged("QuiteActivity", "url =" + url);
						String target = url;
						if (!target.toLowerCase().startsWith("http")) {
							target = "http://" + target;
						}
						Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
						startActivity(webintent);
						finish();
						return;
					} catch (Exception e) {
						LenovoLog.debugTagged("QuiteActivity", "advertise flexiable activity open url exception" + e);
						return;
					}
				} else if (null != adInfo && 1 == adInfo.type) {
					// The session token is logged only as "***" or as empty, never as its value.
					LenovoLog.debugTagged("QuiteActivity", "userid =" + UserSession.getInstance().userId);
					LenovoLog.debugTagged("QuiteActivity", "username =" + UserSession.getInstance().userName);
					LenovoLog.debugTagged("QuiteActivity", "st =" + (TextUtils.isEmpty(UserSession.getInstance().st) ? "" : "***"));
					LenovoLog.debugTagged("QuiteActivity", "VCoinCode =" + adInfo.vcoinEventId);

					// The exchange request carries the app id, the session token and the two
					// binding values taken from AdInfo, and the listener receives the result; the
					// screen then finishes at the end of onClick.
					Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_click_vcoin");
					// 返回积分
					AdvertiseApi.changeVcoin(QuiteActivity.this.context, AppUtils.getAppId(QuiteActivity.this.context),
							UserSession.getInstance().st, bindPayload, bindExtra, authListener);

				} else if (null != adInfo && 2 == adInfo.type) {
					// 返回激活码
					AppUtils.getAppId(QuiteActivity.this.context);
					// Requests an activation code with the session token and bindPayload;
					// afterwards the screen finishes at the bottom of onClick.
					AdvertiseApi.getActivationCode(QuiteActivity.this.context,
													UserSession.getInstance().st, bindPayload);
				} else {
					// With no adInfo or an unknown type, onClick returns without finishing, so the
					// screen stays open.
					return;
				}
			} else if (("5".equals(adId)) || ("7".equals(adId))) {
				// For ids "5"/"7" only the event is logged here; the close itself happens at the
				// final finish().
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_close");
			} else {
				// Any other id returns without closing.
				return;
			}
		} else if (v.getId() == ResourceProxy2.getIdentifier(this, "id", "iv_cha")) {

			LenovoLog.debugTagged("QuiteActivity", "onClick close =" + adId);

			// The close icon logs different event names for ids "5"/"7" than for the rest.
			if (("5".equals(adId)) || ("7".equals(adId))) {
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_login_activity_close");
			} else {
				Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_close");
			}
			// Ids "5" and "7" close at once without notifying the listener.
			if (("5".equals(adId)) || ("7".equals(adId))) {
				finish();
				return;
			}
			// For other ids, the screen stays open when no listener is set; otherwise it reports
			// MSG_USER_CLOSE_POP and finishes.
			if (authListener == null) {
				return;
			}
			authListener.onFinished(true, "MSG_USER_CLOSE_POP");
		}else if (v.getId() == ResourceProxy2.getIdentifier(this, "id", "btn_close_quit")) {
			LenovoLog.debugTagged("QuiteActivity", "btn_close_quit close =" + adId);
			// The quit button logs a device-info event and reports MSG_USER_OPEN_POP before the
			// shared finish below.
			Analytics.trackEventWithDeviceInfo("lenovosdk", "sdk_close");
			if (authListener != null) {
				authListener.onFinished(true, "MSG_USER_OPEN_POP");
			}
		} else {
			return;
		}
		// Reached only by branches that did not return, and closes the screen for all of them.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back reports false, unlike the buttons, before super closes the activity.
		if (authListener != null) {
			authListener.onFinished(false, "MSG_USER_BACK_POP");
		}
		Analytics.trackEventWithSpecialInfo("gamesdk_activity","pop_quit_activity_back");
		super.onBackPressed();
	}

	/**
	 * Builds one grid cell per AppInfo, with a label, an optional cached icon and a click that
	 * opens the app's store page.
	 */
	private final class AppAdapter extends BaseAdapter {
		private final List<AppInfo> apps;
		private Context context;

		public AppAdapter(Context cxt, List<AppInfo> apps) {
			this.apps = apps;
			this.context = cxt;
		}

		public final int getCount() {
			return apps.size();
		}

		/**
		 * Both getItem and getItemId return the position; getView reads the AppInfo straight from
		 * the list.
		 */
		public final Object getItem(int position) {
			return position;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused, and the cell layout is inflated only when none is
			// supplied.
			if (convertView == null) {
				convertView = View.inflate(context,
						   ResourceProxy2.getIdentifier(context, "layout", "introduce_one_key_download_grid_item"), null);
			}
			TextView name = (TextView) convertView.findViewById(ResourceProxy2.getIdentifier(context, "id", "category_label"));
			ImageView icon = (ImageView) convertView
					.findViewById(ResourceProxy2.getIdentifier(context, "id", "category_icon"));
			final AppInfo appInfo = apps.get(position);
			// Icons are read from external storage under the package name. For example, adId "5"
			// at position 2 reads ".../<package>/5_2.png". A missing or undecodable file leaves
			// the layout's icon in place.
			String path = Environment.getExternalStorageDirectory() + File.separator + QuiteActivity.this.context.getPackageName()
					+ File.separator + adId + "_" + position + ".png";

			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {
						showDefaultPhoto = false;
						icon.setImageBitmap(bitmap);
					}
				}
			}
			name.setText(appInfo.name);
			// Tags the cell with its position.
			convertView.setTag(position);
			convertView.setOnClickListener(new OnClickListener() {

				public final void onClick(View v) {
					String packageName = appInfo.packageName;
					int versionCode = appInfo.versionCode;
					Context context = QuiteActivity.this.context;

					// When the store package named in this check is missing, a web page opens,
					// with a different path on Wi-Fi and a version segment of 0. Otherwise a leapp
					// URI with the package name and version code opens, and on Wi-Fi it adds
					// AutoDownload "true". Start failures are swallowed in both cases.
					if (!NetworkUtil.isAppInstalled(context, "com.lenovo.leos.appstore")) {
						String url = "http://www.appmarket.example/appdetail/" + packageName + "/" + 0
								+ "?Source=PopSdk";
						if (NetworkUtil.isWifiConnected(context))
							url = "http://www.appmarket.example/appstore/psl/" + packageName + "/" + 0
									+ "?Source=PopSdk";
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						} catch (Exception e) {
						}
					} else {
						String url = "leapp://ptn/appinfo.do?packagename=" + packageName
								+ "&versioncode=" + versionCode + "&Source=PopSdk";
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							if (NetworkUtil.isWifiConnected(context)) {
								intent.putExtra("AutoDownload", "true");
							}
							context.startActivity(intent);
						} catch (Exception e) {
						}
					}

				}
			});
			return convertView;
		}
	}


}

/*
 * Drives the in-game floating toolbar: it fetches a service token and the list of toolbar entries
 * in the background, restarts the toolbar when they arrive, and turns toolbar clicks into intents
 * or browser launches. init must run first with an Activity context, because it records the
 * package name, version name and screen size and detects an installed game center app.
 * startFloatWindow then runs GetGameStTask, which refills mFloatInfoList and, on success, stores
 * the token in gamest. clickType reads both of these through callGameCenter and getItemUrl, so
 * entries and token appended to URLs come from the last successful fetch.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.api.OnAuthenListener;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.net.FloatViewInfo;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.toolbar.ToolBarManager;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FloatWindowCtrl
{
    // 机身为平板时打开游戏中心Activity包名
    private static final String GAMECENTR_PAD = "com.lenovo.gameworld";

    // 机身为手机时打开游戏中心Activity包名
    private static final String GAMECENTR_PHONE = "com.lenovo.gameworldphone";
    
    /**
     * Game center package checked first when several apps answer the strategy action.
     */
    private static final String GAMECENTR_PHONE_ZUK = "com.zui.gameworldphone";

    // 游戏策略
    private static final String GAMECENTER_ACTION_TYPE_STRATEGY = "com.lenovo.gamecenter.action.GAMESTRATEGY";

    // 礼包
    private static final String GAMECENTER_ACTION_TYPE_GIFT = "com.lenovo.gamecenter.action.GIFTAREA";

    // 论坛
    private static final String GAMECENTER_ACTION_TYPE_FORUM = "com.lenovo.gamecenter.action.BBS";

    // 我的
    public static final String GAMECENTER_ACTION_TYPE_MINE = "com.lenovo.lsf.lenovoid.action.ACTION_START_WEB_VIEW";

    /**
     * Manifest meta-data key read first by getAppID; OLD_REALMID is the fallback key.
     */
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";
    
    private final static String TAG = "FloatWindowCtrl";

    /**
     * Lazily created by getInstance; the toolbar and the background task share this one object.
     */
    private static FloatWindowCtrl instance = null;
    
    /**
     * Copy-on-write so the UI thread can iterate while GetGameStTask clears and refills the list
     * on a worker thread; each iteration walks a snapshot and never throws
     * ConcurrentModificationException.
     */
    private List<FloatViewInfo> mFloatInfoList = new CopyOnWriteArrayList<FloatViewInfo>();
    
    /**
     * Replaced by both init and setCallback; every intent, toolbar call and package lookup uses
     * whichever context was set last.
     */
    public Context mContext = null;
    
    // 游戏中心取得的st
    private String gamest = null;
    
    private String mRid = null;
    
    /**
     * Read by isGetUrlFinish; no method here assigns it, so it keeps its initial false.
     */
    private boolean mbGetUrlFinish = false;
    
    private String mPackageName = null;
    
    private String mVersionName = null;
    
    // 判断当前界面是手机还是平板,true表示为当前界面为手机，false表示为当前界面是平板
    private boolean mbPhoneDevice = false;
    
    /**
     * Set by checkGameCenter; when false, forum and strategy clicks fall back to opening the entry
     * URL in a browser.
     */
    private boolean mbExistGameCenter = false;
    
    /**
     * Target package for forum and strategy intents; checkGameCenter leaves it unchanged when
     * several apps match but none has a known name.
     */
    private String mGameCenterPackageName;

//    游戏中心地址
    private static final String mGameCenterRid = "haowan.lenovo.com";

    /**
     * Passed to the account page by changeAccount; null until setCallback is called.
     */
    private OnAuthenListener callback;

    /**
     * Toolbar buttons dispatched by clickType; VIP and MINE open an in-app web view, CLOSE and
     * CHANGE_ACCOUNT act on the toolbar itself.
     */
    public static enum COMMAND_TYPE
    {
        COMMAND_CHANGE_ACCOUNT, COMMAND_FORUM, COMMAND_GIFT, COMMAND_STRATEGY, COMMAND_VIP, COMMAND_MINE, COMMAND_CLOSE
    };

    public synchronized static FloatWindowCtrl getInstance()
    {
        if (instance == null)
        {
            instance = new FloatWindowCtrl();
        }

        return instance;
    }
    
    /**
     * The context must be an Activity: the cast for the screen-size check throws
     * ClassCastException otherwise. If the package lookup fails, the exception is swallowed and
     * mVersionName stays null, which is then sent as the version extra.
     */
    public void init(Context c, String rid)
    {   
        this.mContext = c;
        this.mRid = rid;
        mbPhoneDevice = SdkUtils.isSmallScreen((Activity)this.mContext);
        try
        {
            mPackageName = this.mContext.getPackageName();
            PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo(mPackageName,
                                                                                       PackageManager.GET_SIGNATURES);
            if (packageInfo != null)
            {
                mVersionName = packageInfo.versionName;
            }
        }
        catch (Exception e)
        {
        }
        
        // Runs at init so mbExistGameCenter is known before the first click; callGameCenter
        // repeats the check in case the app was installed or removed meanwhile.
        checkGameCenter();
    }
    
    public void setCallback(Context context, OnAuthenListener callback) {
        this.callback = callback;
        this.mContext = context;
    }

    /**
     * Each branch logs one analytics event before acting, so the event is recorded even if the
     * action that follows fails.
     */
    public void clickType(COMMAND_TYPE type)
    { 
    	LenovoLog.debugTagged(TAG, "clickType==" + type);
    	LenovoLog.info("FloatWindowCtrl", "=clickType 被点击时调起=====");
        switch (type)
        {
	        case COMMAND_FORUM:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_forum");
	            callGameCenter(FloatViewInfo.GameCenterType.FORUM);
	            break;
	            
	        case COMMAND_GIFT:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_gift");
	            callGameCenter(FloatViewInfo.GameCenterType.GIFTPACKAGE);
	            break;
	            
	        case COMMAND_STRATEGY:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_stratety");
	            callGameCenter(FloatViewInfo.GameCenterType.STRATEGY);
	            break;
	            
	        case COMMAND_VIP:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_vip");
	            callGameCenter(FloatViewInfo.GameCenterType.VIP);
	            break;
	            
	        case COMMAND_MINE:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_mine");
	        	callGameCenter(FloatViewInfo.GameCenterType.MINE);
	            break;
	            
	        case COMMAND_CLOSE:
	        	AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_close");
	        	closeFloatWindow();
	            break;
	            
	        case COMMAND_CHANGE_ACCOUNT:
	            AnalyticsDataHelper.trackEvent("lenovoid_tool", "clk_tool_swich");
	        	changeAccount();
	            break;
        }
    }
    
    // 打开游戏中心中对应的活动
    private void callGameCenter(FloatViewInfo.GameCenterType type)
    {
        // Order matters: the entry's update flag is cleared before its URL is read, and getItemUrl
        // also stores the current token on the entry.
        checkGameCenter();
        setItemUpdate(type);
        String url = getItemUrl(type);
        
        // VIP and MINE are routed to this app's own web view activity, not to the game center.
        if(type == FloatViewInfo.GameCenterType.MINE || type == FloatViewInfo.GameCenterType.VIP)
        {
            Intent intent = new Intent(GAMECENTER_ACTION_TYPE_MINE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("EXTRA_SOURCE", "thirdparty-game-assistant");
            if(type == FloatViewInfo.GameCenterType.MINE)
            {
                intent.putExtra("key_html_content_url", url);
            }
            else if (type == FloatViewInfo.GameCenterType.VIP && !TextUtils.isEmpty(url))
            {
                if (url.contains("?"))
                    intent.putExtra("key_html_content_url", url + "&token=" + gamest);
                else
                    intent.putExtra("key_html_content_url", url + "?token=" + gamest);
            }
            intent.putExtra("showBrowser", true);
            
            intent.putExtra("EXTRA_PACKAGE_NAME", mPackageName);
            intent.putExtra("EXTRA_VERSION_CODE", mVersionName);
            try
            {
                // If no activity handles the intent, the exception is caught and only a log line
                // is written.
                mContext.startActivity(intent);
            }
            catch (Exception e)
            {   
                if(url != null)
                {
                	LenovoLog.debugTagged(TAG, "default browser open url ");
                }
            }
        }
        else
        {
            // Gift entries open a browser: the entry URL when the market package is installed and
            // a URL exists, otherwise a detail page built from this app's package name plus
            // "/0?Source=GameSdk".
            if(type == FloatViewInfo.GameCenterType.GIFTPACKAGE)
            {
                String marketPkg = "com.lenovo.leos.appstore";
                String dest = "GameSdk";
                String detailUrl = "http://www.appmarket.example/appdetail/";
                if(isPkgInstalled(mContext,marketPkg) && url != null)
	            {
                    LenovoLog.debugTagged(TAG, "default browser open url ");
	            	SdkUtils.openUrl(mContext, url);
	            }
                else
                {
                    String realStr = detailUrl + mContext.getPackageName() + "/0?Source=" + dest;
                    SdkUtils.openUrl(mContext, realStr);
                }
            }
            else
            {
                // Forum and strategy intents are sent to the detected game center package; types
                // other than these two do nothing in this branch.
                if(mbExistGameCenter)
	            {
                	LenovoLog.debugTagged(TAG, "game center  open url ");
                	if(type ==FloatViewInfo.GameCenterType.FORUM)//GAMECENTER_ACTION_TYPE_FORUM
                    {
                		Intent intentForum = new Intent(GAMECENTER_ACTION_TYPE_FORUM);
                		intentForum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		intentForum.setPackage(mGameCenterPackageName);
        				intentForum.putExtra("EXTRA_SOURCE", "thirdparty-game-assistant");
        				intentForum.putExtra("EXTRA_PACKAGE_NAME", mPackageName);
        				intentForum.putExtra("EXTRA_VERSION_CODE", mVersionName);
        				// The forum URL is only attached when the entry exists; the strategy
        				// intent never carries the URL.
        				if(url != null) intentForum.putExtra("EXTRA_BBS_URL", url);
                        try
                        {
                        	mContext.startActivity(intentForum);
                        }
                        catch (Exception e)
                        {   
                            // When the game center cannot handle the intent, the entry URL is
                            // opened in a browser instead, provided one was fetched.
                            if(url != null)
                            {
                            	LenovoLog.debugTagged(TAG, "default browser open url ");
                            	SdkUtils.openUrl(mContext, url);
                            }
                        }
                        
                    }
	                else if(type ==FloatViewInfo.GameCenterType.STRATEGY)//GAMECENTER_ACTION_TYPE_STRATEGY
	                {
	                	Intent intent = new Intent(GAMECENTER_ACTION_TYPE_STRATEGY);
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					intent.setPackage(mGameCenterPackageName);
        				intent.putExtra("EXTRA_SOURCE", "thirdparty-game-assistant");
        				intent.putExtra("EXTRA_PACKAGE_NAME", mPackageName);
        				intent.putExtra("EXTRA_VERSION_CODE", mVersionName);
	                	
	                	 try
	                        {
	                        	mContext.startActivity(intent);
	                        }
	                        catch (Exception e)
	                        {   
	                            if(url != null)
	                            {
	                            	LenovoLog.debugTagged(TAG, "default browser open url ");
	                            	SdkUtils.openUrl(mContext, url);
	                            }
	                        }
	                }
	            }
            
                else
                {
                    // With no game center installed, forum and strategy fall back to the browser;
                    // a null URL means nothing happens.
                    if(url != null)
                    {
                    	LenovoLog.debugTagged(TAG, "default browser open url ");
                        SdkUtils.openUrl(mContext, url);
                    }
                }
                
            }
        }
    }

    /**
     * Returns false for a null or empty name without calling the package manager, and false when
     * the package manager reports the name as unknown.
     */
    public static boolean isPkgInstalled(Context context, String pkg)
    {   
        boolean installed = false;
        if (pkg == null || "".equals(pkg))
        {
            return installed;
        }
            
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            
            if (info != null)
            {
                installed = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        
        return installed;
    }   
    
    /**
     * Game center presence is inferred from which apps answer the strategy action. One match is
     * taken as is; with several, the list is scanned in query order and the first package matching
     * any of the three known names wins, so list order, not constant order, decides when several
     * known apps are installed.
     */
    private void checkGameCenter()
    {
    	List<ResolveInfo> infoList = SdkUtils.queryActivities(mContext, GAMECENTER_ACTION_TYPE_STRATEGY);
    	if(infoList!=null && infoList.size()>0)
    	{
    		LenovoLog.debugTagged(TAG, "game center exist infolist.size()=" + infoList.size());
    		mbExistGameCenter = true;
    		if(infoList.size()== 1)
    		{    
    			mGameCenterPackageName = infoList.get(0).activityInfo.packageName;
    			return;
    		}
    		else
    		{
	    		for (int i = 0; i < infoList.size(); i++) {
	    			String packageName = infoList.get(i).activityInfo.packageName;
	    			try 
	    			{
		    			if(GAMECENTR_PHONE_ZUK.equals(packageName)){
		    				mGameCenterPackageName =  GAMECENTR_PHONE_ZUK;
		    				return;
		    			}
		    			
		    			if(GAMECENTR_PHONE.equals(packageName)){
		    				mGameCenterPackageName =  GAMECENTR_PHONE;
		    				return;
		    			}
		    			if(GAMECENTR_PAD.equals(packageName)){
		    				mGameCenterPackageName =  GAMECENTR_PAD;
		    				return;
		    			}
	    			}catch(Exception e){}
				}
	    		return;
    		}
    		
    	}
    	// Reached only when the query returns null or nothing; the package name field is not reset
    	// here.
    	mbExistGameCenter = false;
    	return;
    }
    
    /**
     * Each call starts a new task; results arrive later in onPostExecute on the UI thread.
     */
    public void startFloatWindow()
    {
        GetGameStTask stGetTask = new GetGameStTask();
        stGetTask.execute();
    }
  
    public boolean isGetUrlFinish()
    {
        return mbGetUrlFinish;
    }

    /**
     * True once a fetch has put at least one entry in the list; GetGameStTask uses this to decide
     * whether to restart the toolbar.
     */
    public boolean isShowFloatWindow()
    {
        if (mFloatInfoList.size() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * True if any entry is flagged as updated, e.g. for a badge on the toolbar.
     */
    public boolean hasUpdate()
    {
        if (mFloatInfoList.size() > 0)
        {
            for (FloatViewInfo info : mFloatInfoList)
            {
                if (info.isUpdate())
                    return true;
            }
        }
        return false;
    }

    public boolean hasItem(FloatViewInfo.GameCenterType type)
    {
        if (mFloatInfoList.size() > 0)
        {
            for (FloatViewInfo info : mFloatInfoList)
            {
                if (info.getDataType() == type)
                    return true;
            }
        }
        return false;
    }

    public boolean hasItemUpdate(FloatViewInfo.GameCenterType type)
    {
        if (mFloatInfoList.size() > 0)
        {
            for (FloatViewInfo info : mFloatInfoList)
            {
                if (info.getDataType() == type && info.isUpdate())
                    return true;
            }
        }
        return false;
    }

    /**
     * Clears the update flag on the first entry of the given type only; the result is false in
     * every case.
     */
    private boolean setItemUpdate(FloatViewInfo.GameCenterType type)
    {
        if (mFloatInfoList.size() > 0)
        {
            for (FloatViewInfo info : mFloatInfoList)
            {
                if (info.getDataType() == type)
                {
                    info.setUpate(false);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns the URL of the first entry of this type, or null if the list is empty or has no such
     * entry. The current token, when there is one, is stored on that entry before the URL is read.
     */
    public String getItemUrl(FloatViewInfo.GameCenterType type)
    {
        if (mFloatInfoList.size() > 0)
        {
            for (FloatViewInfo info : mFloatInfoList)
            {
                if (info.getDataType() == type)
                {
                    if (gamest != null)
                        info.setStData(gamest);

                    return info.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Fetches the token and the entry list off the UI thread; the list is filled in place, so
     * readers see partial data while the fetch runs.
     */
    private class GetGameStTask extends AsyncTask<String, Boolean, Boolean> {

        private String loginSt;

        @Override
        protected Boolean doInBackground(String... params) {
            
            LenovoLog.info("FloatWindowCtrl", "--get GetLoggedStTask started--");
            boolean success = true;
            
            // Cleared before fetching, so a failed fetch leaves the list empty and
            // isShowFloatWindow returns false.
            mFloatInfoList.clear();

            // 1. 获取st
            String st = null;
            // The token is requested for the game center realm, not for the app's own realm in
            // mRid.
            st = UserAuthManager.getInstance().getStData(mContext, mGameCenterRid, true, null, null);

            // 2. 用取得的st获取游戏中心各项信息
            if (!LenovoIdServerApi.getGameCenterUrl(mContext, mGameCenterRid, mPackageName, mFloatInfoList, st, getAppID(mContext))) {
                success = false;
            }
            if (st != null) {
                loginSt = st;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {   
            // Both the entry fetch and the token are needed: a successful fetch without a token
            // leaves gamest as it was and does not restart the toolbar.
            if (success) {
                if (loginSt != null) {
                    gamest = loginSt; 
                    LenovoLog.info("FloatWindowCtrl", "--获取礼包等信息及st成功 调toolbar.show--");
                    try
                    {
                        if (getInstance().isShowFloatWindow())
                        {   
                            LenovoLog.info("FloatWindowCtrl", "--ToolBarManager.getToolBar(mContext)---dismiss-------show");
                            // Stopping and then starting redraws the toolbar with the new entries.
                            ToolBarManager.getInstance(mContext).stop();
                            ToolBarManager.getInstance(mContext).start();
                        }
                    }
                    catch (Exception ignore)
                    {
                    }
                    
                    return;
                }
            }
        }
    }
    
    private void closeFloatWindow() {
        LenovoLog.info("FloatWindowCtrl", "----closeFloatWindow----dismiss---");
        ToolBarManager.getInstance(mContext).stop();
    }

    /**
     * The toolbar is stopped before the account page opens, so it is not shown over it.
     */
    public void changeAccount() {
        LenovoLog.info("FloatWindowCtrl", "----changeAccount----dismiss---");
        ToolBarManager.getInstance(mContext).stop();
        UserAuthManager.getInstance().showAccountPage(mContext, mRid, callback);
    }
    
    /**
     * Reads the app id from manifest meta-data, first under GAME_APPID and then under OLD_REALMID;
     * an empty value counts as missing, and when both are missing a RuntimeException is thrown.
     */
    private static String getAppID(Context context) {
        String appId = SdkUtils.getMetaData(GAME_APPID, context);

        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }

        // fall back to old meta key "lenovoid:realm"
        String value = SdkUtils.getMetaData(OLD_REALMID, context);

        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        throw new RuntimeException("cannot get appid in LenovoGameApi!");
    }

}

/*
 * Runs a polling loop that shows a toolbar while this app's own activity is in the foreground and
 * the display is in landscape, and hides it otherwise. onStartCommand copies the "show" and
 * "user_logined" extras into static flags and, when showing is wanted, starts a MonitorTask on a
 * new single-thread executor. Every 500 ms the task calls refreshAppState, which updates the
 * shared appOnTop and appRunning flags from ActivityManager, and then shows or hides the toolbar
 * through ToolBarManager. The loop ends when showWindow turns false or this app's task has no
 * activities; it then hides the toolbar and stops the service.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowCtrl;
import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * this class is used for checking the application state
 */
public class AppCheckService extends Service {
	private ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * if condition meet the show window
	 */
	private static volatile boolean showWindow = false;
	/**
	 * Set by refreshAppState: true only when this package's process is foreground and its top
	 * activity belongs to this package and matches none of the listed class-name fragments.
	 */
	private static volatile boolean appOnTop = false;
	/**
	 * this value will be true while the app's task still has activities
	 */
    private static volatile boolean appRunning = false;
    /**
     * this value indicate the current state of user login state
     */
    private static volatile boolean userLogined = false;
    private ActivityManager activityManager;
    /**
     * Read on each show and hide: on API level 25 the toolbar uses FloatWindowCtrl's context when
     * that is non-null, otherwise this service.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Runs on its own executor thread; because the flags are static and volatile, onStartCommand
     * on the main thread can stop it by clearing showWindow.
     */
    private final class MonitorTask implements Runnable {
        private MonitorTask() {
        }

        @Override
        public final void run() {
            while (showWindow) {
                // Any exception while showing is swallowed, so a failed attempt does not end the
                // loop; the next pass tries again.
                if (refreshAppState()) {
                    //show
                    try {
                    	if(sdkVersion == 25 && FloatWindowCtrl.getInstance().mContext != null) {
                    		ToolBarManager.getInstance(FloatWindowCtrl.getInstance().mContext).showToolBar();
                    	} else {
                    		ToolBarManager.getInstance(AppCheckService.this).showToolBar();
                    	}

                    } catch (Exception e) {
				}
                } else{
                	updateToolbar();
                }
                // Checked after the show or hide, so the latest state is applied before leaving;
                // when refreshAppState returns early, appRunning stays true and polling goes on.
                if ( !appRunning) {
                    break;
                }
                try {
                    // An interrupt is ignored, so the loop ends only through showWindow or
                    // appRunning.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
            LenovoLog.debugTagged("AppCheckService", "exit");
            LenovoLog.info("FloatWindowCtrl", "---AppCheckService exit ---");
            //dismiss
            updateToolbar();
            AppCheckService.this.stopSelf();
        }
    }
    
    /**
     * check top and running status with which application
     */
    private boolean refreshAppState() {
        // These defaults apply when the method returns early: appRunning true keeps the monitor
        // alive, and appOnTop false means nothing is shown.
        appRunning = true;
        appOnTop = false;

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        
        // Portrait returns false at once, so the toolbar is shown only when the display is wider
        // than tall, e.g. 1920x1080 passes but 1080x1920 does not.
        if(display != null && display.getWidth() < display.getHeight()){
        	return false;
        }

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                // Only a process whose name equals this package name and whose importance is
                // foreground is checked for the top activity.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(this.getPackageName())) {
                    List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                    ComponentName topActivity = runningTasks.get(0).topActivity;
                    // Payment and third-party activity class-name fragments, or a top activity
                    // from another package, count as not on top, so the toolbar hides over those
                    // screens.
                    if (topActivity.getClassName().contains("com.lenovo.lsf.pay.ui")
                            || topActivity.getClassName().contains("PayOverLimitActivity")
                            || topActivity.getClassName().contains("com.lenovo.pay.mobile.ui.minewebview.HomeHtmlActivity")
                            || topActivity.getClassName().contains("com.lenovo.lsf.lenovoid.ui.minewebview.HomeHtmlActivity")
                            || topActivity.getClassName().contains("com.lenovo.lsf.pay.plugin.yixun")
                            || topActivity.getClassName().contains("com.payeco.android.plugin")
                            || topActivity.getClassName().contains("com.unionpay.uppay")
                            || topActivity.getClassName().contains("com.alipay.sdk")
                            || topActivity.getClassName().contains("com.alipay.android.app")
                            || topActivity.getClassName().contains("com.tencent.mm")
                            || !topActivity.getPackageName().contains(this.getPackageName())) {
                        appOnTop = false;
                    } else {
                        appOnTop = true;
                    }
                }

                // Runs once for every listed process, so the last pass decides; appRunning is true
                // only if the first task whose base activity is in this package has a nonzero
                // activity count, and false if there is no such task.
                appRunning = false;
                List<ActivityManager.RunningTaskInfo> runningTasks = this.activityManager.getRunningTasks(Integer.MAX_VALUE);
                if (runningTasks != null) {
                    int i = 0;
                    while (i < runningTasks.size()) {
                        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(i);
                        if (runningTaskInfo == null || !runningTaskInfo.baseActivity.getPackageName().equals(this.getPackageName())) {
                            i++;
                        } else {
                            appRunning = runningTaskInfo.numActivities != 0;
                            break;
                        }
                    }
                }
            }
        } else {
            // A null process list returns false with appRunning still true, so the loop hides the
            // toolbar and keeps polling.
            return false;
        }

        // showWindow is read again here, so clearing it during the checks prevents a show.
        if (appOnTop && showWindow) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts a sticky service, leaves the flags unchanged
        // and starts no monitor.
        if (intent == null) {
            return START_STICKY;
        }
        // Each extra defaults to its current value, so an intent without it keeps the previous
        // setting.
        userLogined = intent.getBooleanExtra("user_logined", userLogined);
        showWindow = intent.getBooleanExtra("show", showWindow);

        // Every start with show true launches another MonitorTask on a fresh executor; a start
        // with show false makes each running task leave at its next loop check.
        if (showWindow) {
            Executors.newSingleThreadExecutor().execute(new MonitorTask());
        }
        LenovoLog.info("FloatWindowCtrl", "---AppCheckService  onStartCommand show ---"+showWindow);
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
    
    /**
     * hide the toolbar.
     */
    private void updateToolbar() {
        // Uses the same context choice as showing, and exceptions are swallowed so hiding cannot
        // end the monitor thread.
        try {
        	if(sdkVersion == 25 && FloatWindowCtrl.getInstance().mContext != null) {
        		ToolBarManager.getInstance(FloatWindowCtrl.getInstance().mContext).hideToolBar();
        	} else {
        		ToolBarManager.getInstance(AppCheckService.this).hideToolBar();
        	}

        } catch (Exception e) {
		}

    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LenovoLog.info("FloatWindowCtrl", "---AppCheckService onDestroy --show:"+showWindow);
    }
}

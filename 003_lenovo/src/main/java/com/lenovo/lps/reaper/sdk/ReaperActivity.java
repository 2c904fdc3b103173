/*
 * Base Activity that links its lifecycle to the SDK. The first instance created while the session
 * holds no activity initializes the tracker and becomes the session's activity. Every instance
 * reports create and destroy to the session, and resume and pause as page events named by its
 * simple class name.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.f.SessionManager;

/**
 * a derivative of Activity handling initialize and resume/pause track of the
 * activity life cycle.
 * 
 */
public class ReaperActivity extends Activity {

    private SessionManager session = SessionManager.getInstance();
    private AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later activities find the slot taken and skip initialization.
        if (session.getActivity() == null) {
            tracker.initialize(this);
            session.setActivity(this);
        }

        session.onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        tracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.onActivityDestroyed(this);
        // Clears the slot only if this instance owns it, so the next onCreate can initialize
        // again.
        if (equals(session.getActivity())) {
            session.setActivity(null);
        }
    }

}

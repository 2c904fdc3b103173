/*
 * ListActivity counterpart with the same lifecycle hooks. The first list created while the session
 * has no activity initializes the tracker and claims the session slot. Every instance reports its
 * creation and destruction to the session, and tracks resume and pause under its simple class
 * name.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.ListActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.f.SessionManager;

/**
 * a derivative of ListActivity handling initialize and resume/pause track of
 * the activity life cycle.
 * 
 */
public class ReaperListActivity extends ListActivity {
    private SessionManager session = SessionManager.getInstance();
    private AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Pause is tracked before super.onPause, just as resume is tracked after super.onResume.
        tracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.onActivityDestroyed(this);
        // Only the owning instance releases the slot, so destroying another activity leaves it
        // intact.
        if (equals(session.getActivity())) {
            session.setActivity(null);
        }
    }

}

package com.go.musix;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;

/**
 * The Application: Sugar's database plus the analytics tracker.
 */
public class GoMusix extends SugarApp {

    private Tracker mTracker;

    /**
     * Made on first use and kept.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this)
                    .newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}

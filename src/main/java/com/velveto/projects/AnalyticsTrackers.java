/*
 * Keeps one lazily created analytics Tracker per Target, under a process-wide instance that
 * initialize sets up.
 */
package com.velveto.projects;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Tracker per target. initialize() is called from AndraGovernmentApp.onCreate, so
 * getInstance() needs no Context.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    /**
     * Null until initialize runs; calling initialize again replaces it and drops its cached
     * trackers.
     */
    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    /**
     * The application context, so no activity is kept alive by the trackers.
     */
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so concurrent first calls for one target create only one tracker.
     */
    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(TRACKING_ID));
        }
        return mTrackers.get(target);
    }
}

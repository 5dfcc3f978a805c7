/*
 * Application subclass that gets the Google Analytics instance at process start and hands out one
 * lazily built, cached Tracker per TrackerId; getTracker needs onCreate to have run first.
 */
package com.fenrenix.webeecam.googleanalytics;

import android.app.Application;
import android.util.Log;

import com.fenrenix.webeecam.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsApplication extends Application {

	  public enum TrackerId {
		    APP_TRACKER,
		    GLOBAL_TRACKER,
		    ECOMMERCE_TRACKER,
		  }

	  private GoogleAnalytics analytics;
	  private final Map<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

	    /**
	     * Synchronized so concurrent first calls for one id create a single tracker.
	     */
	    public synchronized Tracker getTracker(TrackerId trackerId) {
	        if (!trackers.containsKey(trackerId)) {
		            // Every id is built from the same config resource, so ids differ only as cache
		            // keys.
		            Tracker t = analytics.newTracker(R.xml.app_tracker_paid);
		            trackers.put(trackerId, t);
	        }
	        return trackers.get(trackerId);
	    }

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    Log.e("AnalyticsApplication", ";;OnCreate ");
	    analytics = GoogleAnalytics.getInstance(this);
	  }
	}

/*
 * Checks that WebeecamActivity.trackEvent sends hits to the application's APP_TRACKER, with
 * category, action and label in the &ec, &ea and &el fields. A null action must drop both the
 * action and the label.
 */
package com.fenrenix.webeecam.googleanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.fenrenix.webeecam.ModeSelectionActivity;
import com.fenrenix.webeecam.WebeecamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {
    @Test
    public void mainScreenEventsReachTheAppTracker() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        // The activity is only created, given by hand the mode extra that the launcher would send.
        Robolectric.buildActivity(WebeecamActivity.class, new Intent(app, WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.SelectionMode.NORMAL_MODE)).create();
        List<Map<String, String>> hits = app.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER).hits;
        // Hits from the activity's creation are cleared, so indexes 0 and 1 are the two events
        // below.
        hits.clear();

        WebeecamActivity.trackEvent("PIP", "Location", "Top Left");
        // With a null action, the label "ignored" must not be sent either.
        WebeecamActivity.trackEvent("Features", null, "ignored");

        assertEquals("PIP", hits.get(0).get("&ec"));
        assertEquals("Location", hits.get(0).get("&ea"));
        assertEquals("Top Left", hits.get(0).get("&el"));
        assertEquals("Features", hits.get(1).get("&ec"));
        assertFalse(hits.get(1).containsKey("&ea") || hits.get(1).containsKey("&el"));
    }
}

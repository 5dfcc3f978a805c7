// A stand-in for Google Play services analytics' Tracker, which is not served.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent, in order, as a copy of its parameter map. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}

// Stand-in for Firebase Analytics: logEvent writes the event and its parameters to android.util.Log
// under the tag "FirebaseAnalytics", e.g. "logEvent activity_opened {content=x, content_type=value}".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs the event with its parameters, sorted by key. */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                sorted.put(key, params.get(key));
            }
        }
        // Names and parameters pass unchecked, while the real logEvent applies Firebase's naming
        // and length limits before queuing anything for upload.
        Log.i(TAG, "logEvent " + name + " " + sorted);
    }
}

/*
 * Stand-in for the Firebase Analytics SDK, which is not served: only the members that the
 * FirebaseAnalytics Capacitor plugin calls. It keeps the user, the user properties and the
 * collection settings, and writes each event it is given to the log instead of sending it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;
    private String appInstanceId = UUID.randomUUID().toString();
    private boolean collectionEnabled = true;
    private long sessionTimeoutMillis = 1800000;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()) + " user " + userId + " " + userProperties);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public Task<String> getAppInstanceId() {
        // The task here is complete at once; Firebase's own task may finish later.
        return Tasks.forResult(appInstanceId);
    }

    public void resetAnalyticsData() {
        userId = null;
        userProperties.clear();
        appInstanceId = UUID.randomUUID().toString();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        // The timeout is only stored and nothing here reads it, while Firebase uses it to end a
        // session after that much idle time.
        sessionTimeoutMillis = milliseconds;
    }
}

// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): events, user id,
// user properties and screens are kept in memory, where a test can read them. Member names are the
// ones the app calls (a = getAppInstanceId, b = logEvent).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;

    /** Logged events, oldest first: (name, params). */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;
    public String currentScreen;
    public String currentScreenClass;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // a fragment not attached yet passes no context: the instance there is serves it
        if (context == null && instance != null) return instance;
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Stored as given, with no check of name or parameters, unlike the SDK, which validates
        // them and drops bad events.
        events.add(new Pair<>(name, params));
    }

    /** An id generated on first use and kept for the installation. */
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("analytics_app_instance", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    public void setUserProperty(String name, String value) {
        // A null value is kept as a null entry, where the SDK removes the property.
        userProperties.put(name, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** A null class override records the activity's own class name. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }

    public static class Param {
        public static final String COUPON = "coupon";
        public static final String CURRENCY = "currency";
        public static final String QUANTITY = "quantity";
        public static final String SHIPPING = "shipping";
        public static final String VALUE = "value";
    }
}

// Stand-in for the social network's SDK entry point (ad/analytics service): keeps the start-up flags in memory.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean advertiserIdCollectionEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** Sets whether the SDK initialises itself automatically. */
    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /** Sets whether the advertiser id may be collected. */
    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    /** Sets whether app events are logged automatically. */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    /** Completes the delayed initialisation. */
    public static void fullyInitialize() {
        // Only sets a flag in this stub, unlike the Facebook SDK, which starts its delayed
        // initialisation here.
        initialized = true;
    }
}

// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): nothing
// is fetched, so every value comes from the defaults XML the app ships (a <defaultsMap> of
// <entry><key/><value/></entry>), read by setDefaultsAsync; a missing key reads as "" or false.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE_VALUES = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** Replaces the defaults with the entries of the given XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        // Parsed on the calling thread, so reads right after see the new defaults; the SDK's task
        // completes later.
        Map<String, String> entries = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        entries.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults = entries;
        }
        return Tasks.forResult(null);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /** "1", "true", "t", "yes", "y", "on" (any case) are true; anything else, or no value, is false. */
    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE_VALUES.matcher(value).matches();
    }
}

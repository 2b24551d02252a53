// Stand-in for a small logging helper: hands on to android.util.Log.
package util.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}

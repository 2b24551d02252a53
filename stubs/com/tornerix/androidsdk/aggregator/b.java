// Stand-in for the audience-data SDK's event aggregator (analytics service, minified name as called):
// keeps its set-up and the events fired in memory.
package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b {

    /** Every event fired in this process, oldest first: its attributes plus "event" set to its name. */
    public static final List<Bundle> EVENTS = Collections.synchronizedList(new ArrayList<Bundle>());

    private static String configId;
    private static boolean debug;

    private b() {
    }

    /** Sets the aggregator up with its configuration id; the segment listener may be null. */
    public static void c(Context context, String configId, Object segmentListener, Boolean debug) {
        b.configId = configId;
        b.debug = Boolean.TRUE.equals(debug);
    }

    /** Fires an event with its attributes. */
    public static void b(String event, Bundle attributes) {
        Bundle fired = new Bundle(attributes);
        fired.putString("event", event);
        EVENTS.add(fired);
    }
}

// Stand-in for the tag manager's data layer (com.google.android.gms.tagmanager.DataLayer): keeps pushed events in memory.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    /** Every event pushed, oldest first: its parameters plus "event" set to its name. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    DataLayer() {
    }

    public void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> pushed = new HashMap<>(update);
        pushed.put("event", event);
        // Only recorded; the SDK also merges it and fires tags.
        events.add(pushed);
    }
}

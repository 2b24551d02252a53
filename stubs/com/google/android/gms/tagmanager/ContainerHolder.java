// Stand-in for the tag manager's container holder (com.google.android.gms.tagmanager.ContainerHolder).
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class ContainerHolder implements Result {
    private final JSONObject container;
    private final Status status;

    ContainerHolder(JSONObject container, Status status) {
        this.container = container;
        this.status = status;
    }

    /** The loaded container, null when loading failed. */
    public JSONObject getContainer() {
        // A plain JSONObject here; the SDK returns a Container.
        return container;
    }

    /** How loading ended. */
    @Override
    public Status getStatus() {
        return status;
    }
}

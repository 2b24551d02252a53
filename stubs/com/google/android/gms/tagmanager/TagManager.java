// Stand-in for the tag manager (com.google.android.gms.tagmanager.TagManager): loads the container shipped as a raw resource.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TagManager {
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLogging;

    private TagManager(Context context) {
        this.context = context;
    }

    /** The one manager of the process. */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Loads the container from the default container resource; a resource that is missing or not JSON fails. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // Reads only the raw default resource and never fetches, unlike the SDK, which prefers a
        // saved or network container.
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject container = new JSONObject(bytes.toString("UTF-8"));
            return new PendingResult<>(new ContainerHolder(container, new Status(CommonStatusCodes.SUCCESS)));
        } catch (Exception e) {
            return new PendingResult<>(new ContainerHolder(null, new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        // Stored only; nothing here logs.
        verboseLogging = enabled;
    }

    /** The data layer events are pushed to. */
    public DataLayer getDataLayer() {
        return dataLayer;
    }
}

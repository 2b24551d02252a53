/*
 * Wraps the Tag Manager singleton for EventTracker. loadContainer starts an asynchronous container
 * load and only logs its outcome, and pushEvent sends one named event with its parameter map to
 * the data layer. pushEvent does not check whether loading has finished, so the two can run in any
 * order.
 */
package com.quarator.android.target.analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class TagManagerHelper {

    protected static void loadContainer(Context context) {

        TagManager tagManager = TagManager.getInstance(context);

        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault("GTM-XXXXXXX", 2131820547);

        tagManager.setVerboseLoggingEnabled(false);

        // The callback waits at most 2 seconds; success or failure is only logged, and the
        // returned container is not kept.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                containerHolder.getContainer();

                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e("GoogleTagManager", "Fail to load container.");
                } else {
                    Log.d("GoogleTagManager", "Success to load container.");
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    protected static void pushEvent(@NonNull Context context, String event, Map<String, Object> params) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // Logs every event's parameters under this tag, not just purchases.
        Log.d("purchased pushEvent", params.toString());
        dataLayer.pushEvent(event, params);
    }
}

package com.quarator.android.target.analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import f.c.b.c.j.b;
import f.c.b.c.j.c;
import f.c.b.c.j.d_2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Package-private, so only classes in the analytics package can call it.
 */
class TagManagerHelper {

    protected static void loadContainer(Context context) {

        d_2 tagManager = d_2.c(context);

        PendingResult<b> pending = tagManager.d("GTM-XXXXXXX", 2131820547);

        tagManager.e(false);

        // The result arrives through this callback after loadContainer has already returned.
        pending.setResultCallback(new ResultCallback<b>() {
            @Override
            public void onResult(b containerHolder) {
                containerHolder.i();

                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e("GoogleTagManager", "Fail to load container.");
                } else {
                    Log.d("GoogleTagManager", "Success to load container.");
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    protected static void pushEvent(@NonNull Context context, String event, Map<String, Object> params) {
        // The instance is looked up on every call rather than cached.
        c tagManager = d_2.c(context).b();
        // Logs the params of every event, not only purchases.
        Log.d("purchased pushEvent", params.toString());
        tagManager.e(event, params);
    }
}

// Stand-in for the reviews SDK's prepared display call. It asks the reviews API over HTTP:
//   GET <environment host>data/reviews.json?apiversion=5.4&Filter=ProductId:eq:<id>[&Filter=<field>:<op>:<value>...]&Limit=<n>&Offset=<n>
// (query values URL-encoded) and reads the JSON answer:
//   {"HasErrors": false, "TotalResults": 7, "Results": [{"Rating": 4, "Title": "...", "ReviewText": "...",
//     "UserNickname": "...", "SubmissionTime": "2021-03-04T05:06:07.000+00:00", "IsSyndicated": false,
//     "SyndicationSource": {"Name": "..."} or null,
//     "SecondaryRatings": {"Quality": {"Id": "Quality", "Value": 4, "ValueLabel": null}, ...},
//     "TagDimensions": {"Pro": {"Values": ["...", ...]}, ...},
//     "ContextDataValues": {"Age": {"Id": "Age", "DimensionLabel": "Age", "ValueLabel": "25 to 34"}, ...}}, ...]}
// The callback is called on the main thread.
package com.bazaarvoice.bvandroidsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class ReviewsCall {
    private final BVSDK sdk;
    private final ReviewsRequest request;

    ReviewsCall(BVSDK sdk, ReviewsRequest request) {
        this.sdk = sdk;
        this.request = request;
    }

    public void loadAsync(final ConversationsDisplayCallback<ReviewResponse> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl.Builder url;
        try {
            // This stub sends no passkey parameter, whereas the real SDK adds one from its
            // configured API key.
            url = HttpUrl.get(sdk.environment.baseUrl()).newBuilder()
                    .addPathSegments("data/reviews.json")
                    .addQueryParameter("apiversion", "5.4")
                    .addQueryParameter("Filter", "ProductId:eq:" + request.productId);
        } catch (IllegalArgumentException e) {
            fail(main, callback, new ConversationsException("Bad reviews API host", e));
            return;
        }
        for (String filter : request.filters) {
            url.addQueryParameter("Filter", filter);
        }
        url.addQueryParameter("Limit", String.valueOf(request.limit));
        url.addQueryParameter("Offset", String.valueOf(request.offset));
        final HttpUrl requestUrl = url.build();
        if (sdk.logLevel == BVLogLevel.VERBOSE) {
            Log.v("ReviewsSdk", "GET " + requestUrl);
        }

        sdk.okHttpClient.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, new ConversationsException("Reviews request failed: " + requestUrl, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body with HasErrors true still reaches onSuccess here, whereas the real
                    // SDK reports it through onFailure.
                    final ReviewResponse reviews = new ReviewResponse(new JSONObject(response.body().string()));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reviews);
                        }
                    });
                } catch (Exception e) {
                    fail(main, callback, new ConversationsException("Reviews request failed: " + requestUrl, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler main, final ConversationsDisplayCallback<ReviewResponse> callback,
                             final ConversationsException exception) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(exception);
            }
        });
    }
}

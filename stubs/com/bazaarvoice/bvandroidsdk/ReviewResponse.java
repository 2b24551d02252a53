// Stand-in for the reviews SDK's answer to a reviews request (JSON names in ReviewsCall).
package com.bazaarvoice.bvandroidsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReviewResponse {
    private final boolean hasErrors;
    private final int totalResults;
    private final List<Review> results = new ArrayList<>();

    ReviewResponse(JSONObject json) throws JSONException {
        hasErrors = json.optBoolean("HasErrors", false);
        totalResults = json.optInt("TotalResults", 0);
        JSONArray array = json.optJSONArray("Results");
        for (int i = 0; array != null && i < array.length(); i++) {
            results.add(new Review(array.getJSONObject(i)));
        }
    }

    public List<Review> getResults() {
        return Collections.unmodifiableList(results);
    }

    public Boolean getHasErrors() {
        return hasErrors;
    }

    public Integer getTotalResults() {
        return totalResults;
    }
}

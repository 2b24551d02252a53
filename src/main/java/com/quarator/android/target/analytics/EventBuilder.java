/*
 * Collects analytics event parameters in one map through chained setters, each of which returns
 * the builder. getParams returns that same map object, so calls made after it still change what
 * the caller holds.
 */
package com.quarator.android.target.analytics;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {
    private final HashMap<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }

    public EventBuilder withAction(String action) {
        params.put("action", action);
        return this;
    }

    public EventBuilder withCategory(String category) {
        params.put("category", category);
        return this;
    }

    public EventBuilder withEcommerce(Map<String, Object> purchase) {
        // Nests the purchase map as ecommerce → purchase; a second call replaces the whole
        // ecommerce entry.
        HashMap<String, Object> ecommerce = new HashMap<>();
        ecommerce.put("purchase", purchase);
        params.put("ecommerce", ecommerce);
        return this;
    }

    public EventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public EventBuilder withScreenName(String screen) {
        params.put("screenName", screen);
        return this;
    }
}

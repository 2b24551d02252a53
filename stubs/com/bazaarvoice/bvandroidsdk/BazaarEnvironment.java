// Stand-in for the reviews SDK's environment: which reviews API host the SDK calls. The host of an
// environment is a setting: the system property "reviews.api.<name in lower case>.url" (for example
// reviews.api.production.url=http://127.0.0.1:8080/), read at each call, else the built-in host.
package com.bazaarvoice.bvandroidsdk;

import java.util.Locale;

public enum BazaarEnvironment {
    PRODUCTION("https://api.reviews.example/");

    private final String defaultBaseUrl;

    BazaarEnvironment(String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
    }

    String baseUrl() {
        return System.getProperty("reviews.api." + name().toLowerCase(Locale.ROOT) + ".url", defaultBaseUrl);
    }
}

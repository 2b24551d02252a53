// Stand-in for the reviews SDK's set-up: the environment, log level and HTTP client its calls use.
package com.bazaarvoice.bvandroidsdk;

import android.app.Application;

import okhttp3.OkHttpClient;

public final class BVSDK {
    final BazaarEnvironment environment;
    final BVLogLevel logLevel;
    final OkHttpClient okHttpClient;

    private BVSDK(Builder builder) {
        environment = builder.environment;
        logLevel = builder.logLevel;
        okHttpClient = builder.okHttpClient;
    }

    public static Builder builder(Application application, BazaarEnvironment environment) {
        return new Builder(environment);
    }

    public static final class Builder {
        private final BazaarEnvironment environment;
        private BVLogLevel logLevel;
        private OkHttpClient okHttpClient;

        private Builder(BazaarEnvironment environment) {
            this.environment = environment;
        }

        public Builder logLevel(BVLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        /**
         * An HTTP client must be given here, because ReviewsCall uses it directly; the real SDK
         * supplies its own when none is set.
         */
        public BVSDK build() {
            return new BVSDK(this);
        }
    }
}

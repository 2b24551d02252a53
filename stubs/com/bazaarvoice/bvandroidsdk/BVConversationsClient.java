// Stand-in for the reviews SDK's conversations client: turns a request into a call on the SDK's HTTP client.
package com.bazaarvoice.bvandroidsdk;

public final class BVConversationsClient {
    private final BVSDK sdk;

    private BVConversationsClient(BVSDK sdk) {
        this.sdk = sdk;
    }

    public ReviewsCall prepareCall(ReviewsRequest request) {
        return new ReviewsCall(sdk, request);
    }

    public static final class Builder {
        private final BVSDK sdk;

        public Builder(BVSDK sdk) {
            this.sdk = sdk;
        }

        public BVConversationsClient build() {
            return new BVConversationsClient(sdk);
        }
    }
}

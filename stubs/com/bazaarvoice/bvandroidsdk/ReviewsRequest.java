// Stand-in for the reviews SDK's reviews request: one product's reviews, a page of them, and filters.
package com.bazaarvoice.bvandroidsdk;

import java.util.ArrayList;
import java.util.List;

public final class ReviewsRequest {
    final String productId;
    final int limit;
    final int offset;
    /** Each filter as the API writes it, e.g. "IsRatingsOnly:eq:false". */
    final List<String> filters;

    private ReviewsRequest(Builder builder) {
        productId = builder.productId;
        limit = builder.limit;
        offset = builder.offset;
        filters = new ArrayList<>(builder.filters);
    }

    public static final class Builder {
        private final String productId;
        private final int limit;
        private final int offset;
        private final List<String> filters = new ArrayList<>();

        public Builder(String productId, int limit, int offset) {
            this.productId = productId;
            this.limit = limit;
            this.offset = offset;
        }

        public Builder addFilter(ReviewOptions.Filter filter, EqualityOperator operator, String value) {
            filters.add(filter.name() + ":" + operator.value + ":" + value);
            return this;
        }

        public ReviewsRequest build() {
            return new ReviewsRequest(this);
        }
    }
}

package com.quarator.android.target.support

import com.bazaarvoice.bvandroidsdk.BVConversationsClient
import com.bazaarvoice.bvandroidsdk.ConversationsDisplayCallback
import com.bazaarvoice.bvandroidsdk.EqualityOperator
import com.bazaarvoice.bvandroidsdk.ReviewOptions
import com.bazaarvoice.bvandroidsdk.ReviewResponse
import com.bazaarvoice.bvandroidsdk.ReviewsRequest

/**
 * Fetches the first page of written reviews for a product through the Bazaarvoice conversations
 * client.
 */
class ReviewsClient(private val bvClient: BVConversationsClient) {
    fun loadReviews(baseProductCode: String, callback: ConversationsDisplayCallback<ReviewResponse>) {
        // Asks for 5 reviews starting at offset 0, and the filter leaves out ratings-only entries,
        // so only reviews with text come back.
        val request = ReviewsRequest.Builder(baseProductCode, 5, 0)
            .addFilter(ReviewOptions.Filter.IsRatingsOnly, EqualityOperator.EQ, "false")
            .build()

        // Loads asynchronously, and the result or error is delivered to the caller's callback.
        bvClient.prepareCall(request).loadAsync(callback)
    }
}

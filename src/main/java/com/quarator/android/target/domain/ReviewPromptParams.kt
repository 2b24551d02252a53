/*
 * Texts of a review prompt in three stages (opinion, positive feedback and negative feedback),
 * each with a message and two button labels, all non-null.
 */
package com.quarator.android.target.domain

data class ReviewPromptParams(val content: Content) {
    data class Content(
        val opinionContent: Texts,
        val positiveFeedbackContent: Texts,
        val negativeFeedbackContent: Texts
    )

    data class Texts(
        val message: String,
        val positiveButtonText: String,
        val negativeButtonText: String
    )
}

package com.quarator.android.target.activity.productscanner

import com.bazaarvoice.bvandroidsdk.Review
import com.bazaarvoice.bvandroidsdk.SecondaryRating
import com.quarator.android.target.support.DateFormatter
import com.quarator.android.target.support.StringResources

class ReviewViewData(bvReview: Review) {

    private val review: Review = bvReview

    private val reviewText: String? = review.reviewText

    /**
     * review and reviewText are declared above, so they are initialised before these getters run.
     */
    private val ratingsAvailable: Boolean = (getQualityRating() != null || getValueRating() != null || getFitLabel() != null)

    // True when nickname, title and text are all present
    private val blankReview: Boolean = (!review.userNickname.isNullOrEmpty()
            && !getTitle().isNullOrEmpty()
            && !reviewText.isNullOrEmpty())

    fun getPros(): List<String> {
        // The tag dimension keys are matched case-sensitively; a missing dimension gives an empty
        // list.
        return review.tagDimensions?.get("Pro")?.values ?: emptyList()
    }

    fun getCons(): List<String> {
        return review.tagDimensions?.get("Con")?.values ?: emptyList()
    }

    fun getTitle(): String? {
        return review.title
    }

    fun getReviewText(): String? {
        return reviewText
    }

    fun getRating(): Int {
        return review.rating
    }

    fun getQualityRating(): Int? {
        // The first secondary rating with this id wins; returns null if none exists.
        val q: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "Quality" }
        return q?.value
    }

    fun getValueRating(): Int? {
        val v: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "Value" }
        return v?.value
    }

    fun getFitLabel(): String? {
        val rating: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "FitSlider" }
        return rating?.valueLabel
    }

    fun getAuthorLine(): String {
        // Each context data value adds one line, for example "By: Sam\nReviewed: <date>\nAge:
        // 25to34".
        var authorLine = "By: " + review.userNickname + "\nReviewed: " + DateFormatter.format(review.submissionDate)
        val valueList = review.contextDataValueList ?: emptyList()
        for (value in valueList) {
            authorLine += "\n" + value.dimensionLabel + ": " + value.valueLabel
        }
        return authorLine
    }

    fun getSyndicationLabel(): String? {
        // Returns a label only when the review is syndicated and has a source.
        if (!review.syndicated || review.syndicatedSource == null) {
            return null
        }
        return StringResources.getMessage("ProductScannerReviewSyndicatedPrefix") + review.syndicatedSource.name
    }

    fun hasTags(): Boolean {
        return getPros().isNotEmpty() || getCons().isNotEmpty()
    }

    fun isRatingsAvailable(): Boolean = ratingsAvailable

    fun isBlankReview(): Boolean = blankReview
}

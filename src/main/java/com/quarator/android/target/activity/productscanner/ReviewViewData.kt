/*
 * Wraps a Bazaarvoice Review and turns its fields into display values: secondary ratings looked up
 * by id, pros and cons from tag dimensions, an author line and a syndication label. reviewText,
 * isRatingsAvailable and hasContent are computed once at construction, while the other properties
 * are getters that read the review again on each access.
 */
package com.quarator.android.target.activity.productscanner

import com.bazaarvoice.bvandroidsdk.Review
import com.bazaarvoice.bvandroidsdk.SecondaryRating
import com.quarator.android.target.support.DateFormatter
import com.quarator.android.target.support.StringResources

class ReviewViewData(bvReview: Review) {

    private val review: Review = bvReview

    val reviewText: String? = review.reviewText

    /**
     * True when at least one of the quality, value or fit-slider ratings is present.
     */
    val isRatingsAvailable: Boolean = (qualityRating != null || valueRating != null || fitLabel != null)

    // True when nickname, title and text are all present
    val hasContent: Boolean = (!review.userNickname.isNullOrEmpty()
            && !title.isNullOrEmpty()
            && !reviewText.isNullOrEmpty())

    val pros: List<String> get() {
        // Values come from the "Pro" tag dimension; a missing map or dimension yields an empty
        // list.
        return review.tagDimensions?.get("Pro")?.values ?: emptyList()
    }

    val cons: List<String> get() {
        return review.tagDimensions?.get("Con")?.values ?: emptyList()
    }

    val title: String? get() {
        return review.title
    }

    val rating: Float get() {
        return review.rating.toFloat()
    }

    val qualityRating: Int? get() {
        // The first secondary rating with the id "Quality" is used; none yields null.
        val quality: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "Quality" }
        return quality?.value
    }

    val valueRating: Int? get() {
        val value: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "Value" }
        return value?.value
    }

    val fitLabel: String? get() {
        val rating: SecondaryRating? = review.secondaryRatingList.firstOrNull { it.id == "FitSlider" }
        return rating?.valueLabel
    }

    val authorLine: String get() {
        // The result is "By: " plus the nickname, then a "Reviewed: " line with the formatted
        // date, then one "label: value" line for each context data value. A review with no context
        // values gets just the two lines.
        var authorLine = "By: " + review.userNickname + "\nReviewed: " + DateFormatter.format(review.submissionDate)
        val valueList = review.contextDataValueList ?: emptyList()
        for (value in valueList) {
            authorLine += "\n" + value.dimensionLabel + ": " + value.valueLabel
        }
        return authorLine
    }

    val syndicationLabel: String? get() {
        // Null unless the review is marked syndicated and names a source.
        if (!review.syndicated || review.syndicatedSource == null) {
            return null
        }
        return StringResources.getMessage("ProductScannerReviewSyndicatedPrefix") + review.syndicatedSource.name
    }

    fun hasTags(): Boolean {
        return pros.isNotEmpty() || cons.isNotEmpty()
    }
}

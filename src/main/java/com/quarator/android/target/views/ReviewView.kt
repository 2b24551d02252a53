/*
 * Shows one customer review from a ReviewViewData: star rating, title, text, author line, optional
 * secondary ratings, pros and cons, and a syndication notice. setDetails does all the binding,
 * looking each view up by id. Each optional section is shown or hidden on every call, so a reused
 * view never keeps the previous review's sections. Pros and cons pass through formatBullets, which
 * uses the BulletFormatter function object to prefix each line.
 */
package com.quarator.android.target.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.ReviewViewData

class ReviewView(context: Context) : RelativeLayout(context) {
    init {
        View.inflate(context, R.layout.review_view, this)
    }

    /**
     * Puts each entry on its own line with a bullet, so ["Soft", "Warm"] becomes "• Soft\n• Warm".
     * An empty list gives an empty string, which leaves the text view blank.
     */
    private fun formatBullets(list: List<String>): String =
            when {
                list.isEmpty() -> ""
                else -> list.joinToString(
                        separator = "\n",
                        transform = BulletFormatter
                )
            }

    /**
     * A single stateless object serves as the transform for every join, so no lambda is created
     * per call.
     */
    private object BulletFormatter : (String) -> String {
        override fun invoke(line: String) = "\u2022 $line"
    }

    fun setDetails(reviewViewModel: ReviewViewData) {
        val reviewStars = findViewById<RatingBar>(R.id.reviewStars)
        reviewStars.rating = reviewViewModel.rating

        val reviewTitle = findViewById<TextView>(R.id.reviewTitle)
        reviewTitle.text = reviewViewModel.title

        val reviewDetails = findViewById<TextView>(R.id.reviewDetails)
        reviewDetails.text = reviewViewModel.reviewText

        val reviewMetadata: TextView = findViewById(R.id.reviewMetadata)
        reviewMetadata.text = reviewViewModel.authorLine

        // When secondary ratings are unavailable, the whole block is removed with GONE and the
        // rows inside it are left as they are.
        if(reviewViewModel.isRatingsAvailable) {
            val qualityLayout: LinearLayout = findViewById(R.id.qualityRating)
            // A missing rating makes its row INVISIBLE, not GONE, so it still takes up space and
            // the remaining rows keep their places.
            qualityLayout.visibility = if(reviewViewModel.qualityRating != null){
                View.VISIBLE
            } else{
                View.INVISIBLE
            }

            val valueLayout: LinearLayout = findViewById(R.id.valueRating)
            valueLayout.visibility = if(reviewViewModel.valueRating != null){
                View.VISIBLE
            } else{
                View.INVISIBLE
            }

            val fitLayout: LinearLayout = findViewById(R.id.fitRating)
            fitLayout.visibility = if(reviewViewModel.fitLabel != null){
                View.VISIBLE
            } else{
                View.INVISIBLE
            }

            val qualityBar: RatingBar = findViewById(R.id.reviewQualityBar)
            // A null rating gives an empty bar at 0; the row is already invisible in that case.
            qualityBar.rating = reviewViewModel.qualityRating?.toFloat()?: 0.0f

            val valueBar: RatingBar = findViewById(R.id.reviewValueBar)
            valueBar.rating = reviewViewModel.valueRating?.toFloat()?:0.0f

            val fitDetail:TextView = findViewById(R.id.ratingFitDetail)
            // The fit label is assigned even when null; its row has been hidden above.
            fitDetail.text = reviewViewModel.fitLabel

            val reviewSecondaryRatings: LinearLayout = findViewById(R.id.reviewSecondaryRatings)
            reviewSecondaryRatings.visibility = View.VISIBLE
        } else {
            val reviewSecondaryRatings: LinearLayout = findViewById(R.id.reviewSecondaryRatings)
            reviewSecondaryRatings.visibility = View.GONE
        }

        // Pros and cons share one block: when hasTags is true both are written, so one side may be
        // an empty string.
        if(reviewViewModel.hasTags()) {
            val reviewProsAndCons: LinearLayout = findViewById(R.id.reviewProsAndCons)
            reviewProsAndCons.visibility = View.VISIBLE

            val reviewProsDetails: TextView = findViewById(R.id.reviewProsDetails)
            reviewProsDetails.text = formatBullets(reviewViewModel.pros)

            val reviewConsDetails: TextView = findViewById(R.id.reviewConsDetails)
            reviewConsDetails.text = formatBullets(reviewViewModel.cons)

        } else {
            val reviewProsAndCons: LinearLayout = findViewById(R.id.reviewProsAndCons)
            reviewProsAndCons.visibility = View.GONE
        }

        // The disclosure is shown only when a label is supplied, and its text is set just in that
        // case.
        if(reviewViewModel.syndicationLabel != null) {
            val syndicatedDisclosure: TextView = findViewById(R.id.reviewSyndicatedDisclosure)
            syndicatedDisclosure.text = reviewViewModel.syndicationLabel
            syndicatedDisclosure.visibility = View.VISIBLE
        } else {
            val syndicatedDisclosure: TextView = findViewById(R.id.reviewSyndicatedDisclosure)
            syndicatedDisclosure.visibility = View.GONE
        }
    }
}

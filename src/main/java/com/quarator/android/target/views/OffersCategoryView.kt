/*
 * Shows one discount group as a titled section with a horizontal row of product cards and a see
 * more button. Each setViews call first makes the button visible again, then sets the title and
 * label, hides the button when all products fit, and passes at most numberToDisplay products to
 * the card list. Tapping the title or the button reports the whole group to onMoreClick, and
 * tapping a card reports that product to onProductClick.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.PopularProductCardRecyclerView as ProductCardRecyclerView

class OffersCategoryView: ConstraintLayout {
    /**
     * Both constructors inflate the same layout into this view, so the child ids exist whether the
     * view is built in code or from XML.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.offers_categories_view, this, true)
    }

    constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet) {
        LayoutInflater.from(context).inflate(R.layout.offers_categories_view, this, true)
    }

    interface OffersClickHandler {
        fun onProductClick(product: ProductViewData)
        fun onMoreClick(discountCategory: DiscountGroup)
    }

    /**
     * An earlier setViews call may have set the button to GONE, so it is made visible again before
     * the new group is checked.
     */
    private fun resetViews() {
        findViewById<ViewGroup>(R.id.btn_offer_category_more).visibility = View.VISIBLE
    }

    /**
     * With 7 products and numberToDisplay 5, the button stays and the first 5 cards are shown.
     * With 5 or fewer products, the button is hidden and every card is shown. take needs a count
     * that is not negative.
     */
    fun setViews(
        discountCategory: DiscountGroup,
        numberToDisplay: Int,
        handler: OffersClickHandler,
        lifecycleOwner: LifecycleOwner
    ) {
        resetViews()

        findViewById<TextView>(R.id.text_offer_category_title).text = discountCategory.category
        findViewById<TextView>(R.id.text_offer_category_title).setOnClickListener { handler.onMoreClick(discountCategory) }
        findViewById<AppCompatTextView>(R.id.btn_offer_category_more_text).text = StringResources.getMessage("HomeSeeMoreOffers")

        // Setup see more click
        if (discountCategory.products.size <= numberToDisplay) {
            // discountCategory.products has at most numberToDisplay items
            // so hide see more
            findViewById<ViewGroup>(R.id.btn_offer_category_more).visibility = View.GONE
        } else {
            // discountCategory.products is more than numberToDisplay
            // so display see more item
            findViewById<ViewGroup>(R.id.btn_offer_category_more).setOnClickListener { handler.onMoreClick(discountCategory) }
        }

        // Setup offers in category
        findViewById<ProductCardRecyclerView>(R.id.offersView).setProducts(
            discountCategory.products.take(numberToDisplay),
            lifecycleOwner,
            object: ProductCardRecyclerView.ProductClickListener {
                // The card list's two-argument click is adapted to the handler's one-argument
                // callback, and the position is dropped.
                override fun onProductClick(product: ProductViewData, position: Int) {
                    handler.onProductClick(product)
                }
            }
        )
    }
}

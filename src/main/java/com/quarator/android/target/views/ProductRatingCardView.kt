/*
 * Shows one product in a rounded card from the rating list-item layout. Its bind fills the same
 * fields as the other product cards and can also show a star rating. The price is red when a
 * different was-price exists, and that was-price is struck through. The card's own margins are
 * zero on the left and top, 10dp on the right and 8dp at the bottom, applied when it is attached.
 */
package com.quarator.android.target.views

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.ProductViewData
import com.squareup.picasso.Picasso
import common.ui.android.util.DensityUtils
import java.util.Locale

class ProductRatingCardView(context: Context) : CardView(context) {

  init {
    LayoutInflater.from(context).inflate(R.layout.list_item_product_rating, this, true)
    preventCornerOverlap = false
    useCompatPadding = false
    cardElevation = DensityUtils.dpToPx(context, 4F).toFloat()
    radius = DensityUtils.dpToPx(context, 10F).toFloat()
    setCardBackgroundColor(resources.getColor(R.color.white, null))
  }

  // Puts thin spaces around the dash of a price range
  private fun formatPrice(price: String): String = price.replace(" - ", "\u2009-\u2009").uppercase(Locale.US)

  /**
   * showRating lets the caller turn the stars off for the whole list, whatever each product's
   * average rating is.
   */
  fun bind(product: ProductViewData, showRating: Boolean, lifecycleOwner: LifecycleOwner, onClickHandler: () -> Unit) {
    val priceView = findViewById<TextView>(R.id.product_price)
    val wasPriceView = findViewById<TextView>(R.id.product_was_price)
    val nameView = findViewById<TextView>(R.id.product_name)
    val thumbnailView = findViewById<ImageView>(R.id.product_thumbnail)
    val favouriteButton = findViewById<FavouriteButton>(R.id.product_favourite_button)
    val starRating = findViewById<RatingBar>(R.id.rating_bar)

    product.name?.let { name ->
      nameView.text = Html.fromHtml(name)
    }

    product.displayPrice?.let {
        priceView.text = formatPrice(product.displayPrice)
        // Passing null as the theme reads the plain colour resource, sale red or reviews text.
        priceView.setTextColor(resources.getColor(
            if(product.displayWasPrice != null && product.displayWasPrice != product.displayPrice)
                R.color.sale_red
            else
                R.color.community_reviews_text,
            null
        ))
        priceView.visibility = View.VISIBLE
    }

    // A was-price equal to the price is not shown, so the amount never appears twice.
    // A recycled card must not keep the previous product's was-price.
    wasPriceView.visibility = View.GONE
    product.displayWasPrice?.let {
      if (product.displayWasPrice != product.displayPrice) {
        wasPriceView.text = formatPrice(product.displayWasPrice)
          // OR-ing keeps the view's other paint flags and adds the strike-through. The flag is
          // never cleared, which makes no difference while the view stays hidden.
          wasPriceView.paintFlags = wasPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
          wasPriceView.visibility = View.VISIBLE
      }
    }

    // Whitespace-only URLs count as blank, so no request is made for them.
    if (org.apache.commons.lang3.StringUtils.isBlank(product.mobileImageUrl)) {
      thumbnailView.setImageResource(R.drawable.placeholder)
    } else {
      Picasso.get()
          .load(product.mobileImageUrl)
          .placeholder(R.drawable.placeholder)
          .into(thumbnailView)
    }

    // Checking baseProductCode for null lets Kotlin pass it to setup as a non-null value.
    if (product.baseProductCode != null) {
      favouriteButton.visibility = View.VISIBLE
      favouriteButton.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
    } else {
      favouriteButton.visibility = View.GONE
    }
    if(showRating) {
        // Only a positive average shows stars: 4.5 fills four and a half stars, while 0 or null
        // hides the bar so an unrated product shows no empty stars.
        if(product.averageRating != null && product.averageRating > 0) {
            starRating.rating = product.averageRating.toFloat()
            starRating.visibility = View.VISIBLE
        } else {
            starRating.visibility = View.GONE
        }
    } else {
        starRating.visibility = View.GONE
    }
    // A new listener object is created on each bind and replaces the previous one.
    setOnClickListener(ClickListener(onClickHandler))

  }

  private class ClickListener(val onClickHandler: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
      onClickHandler.invoke()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val eightDp = DensityUtils.dpToPx(context, 8F)
    // The 10dp value is the right margin and 8dp the bottom margin. The zero left and top margins
    // let neighbouring cards rely on these two alone for their spacing.
    val tenDp = DensityUtils.dpToPx(context, 10F)


    // This needs margin-capable layout params from the parent; any other kind makes the cast
    // throw.
    val lp = getLayoutParams() as ViewGroup.MarginLayoutParams
    lp.setMargins(0, 0, tenDp, eightDp)
  }

}

/*
 * Shows one product as a compact rounded card built from the compact list-item layout and filled
 * by bind from a ProductViewData. It follows the mini card's steps: name, sale-aware price colour,
 * was-price, thumbnail, favourite button and click handler. Its differences are a neutral
 * reviews-text colour for regular prices, a "Was " prefix in place of a strike-through, and
 * hidePrices for callers that want no prices shown.
 */
package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.ProductViewData
import com.squareup.picasso.Picasso
import common.ui.android.util.DensityUtils
import java.util.Locale

class ProductCompactCardView(context: Context) : CardView(context) {

  init {
    LayoutInflater.from(context).inflate(R.layout.list_item_product_compact, this, true)
    preventCornerOverlap = false
    useCompatPadding = false
    cardElevation = DensityUtils.dpToPx(context, 4F).toFloat()
    radius = DensityUtils.dpToPx(context, 10F).toFloat()
    setCardBackgroundColor(resources.getColor(R.color.white, null))
  }

  // Puts thin spaces around the dash of a price range
  private fun formatPrice(price: String): String = price.replace(" - ", "\u2009-\u2009").uppercase(Locale.US)

  /**
   * The safe calls let this run even when a price view is absent from the layout. A later bind
   * with a non-null displayPrice shows the price again, and the was-price is shown again only when
   * it differs.
   */
  fun hidePrices() {
      findViewById<TextView>(R.id.product_price)?.let { it.visibility = View.GONE }
      findViewById<TextView>(R.id.product_was_price)?.let { it.visibility = View.GONE }
  }

  fun bind(product: ProductViewData, lifecycleOwner: LifecycleOwner, onClickHandler: () -> Unit) {
    val priceView = findViewById<TextView>(R.id.product_price)
    val wasPriceView = findViewById<TextView>(R.id.product_was_price)
    val nameView = findViewById<TextView>(R.id.product_name)
    val thumbnailView = findViewById<ImageView>(R.id.product_thumbnail)
    val favouriteButton = findViewById<FavouriteButton>(R.id.product_favourite_button)

    product.name?.let { name ->
      nameView.text = Html.fromHtml(name)
    }

    product.displayPrice?.let {
        priceView.text = formatPrice(product.displayPrice)
        // A regular price uses the reviews-text colour in place of black; the colour is read with
        // a null theme.
        priceView.setTextColor(resources.getColor(
            if(product.displayWasPrice != null && product.displayWasPrice != product.displayPrice)
                R.color.sale_red
            else
                R.color.community_reviews_text,
            null
        ))
        priceView.visibility = View.VISIBLE
    }

    // A recycled card must not keep the previous product's was-price.
    wasPriceView.visibility = View.GONE
    product.displayWasPrice?.let {
      if (product.displayWasPrice != product.displayPrice) {
        // The old price is written as text, for example "Was $10", and gets no strike-through flag
        // here.
        wasPriceView.text = "Was "+ formatPrice(product.displayWasPrice)
          wasPriceView.visibility = View.VISIBLE
      }
    }

    // Picasso keeps the placeholder in the view until the download finishes.
    if (org.apache.commons.lang3.StringUtils.isBlank(product.mobileImageUrl)) {
      thumbnailView.setImageResource(R.drawable.placeholder)
    } else {
      Picasso.get()
          .load(product.mobileImageUrl)
          .placeholder(R.drawable.placeholder)
          .into(thumbnailView)
    }

    if (product.baseProductCode != null) {
      favouriteButton.visibility = View.VISIBLE
      // The product name, product code, base code and lifecycle owner are passed in the order
      // setup takes them.
      favouriteButton.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
    } else {
      favouriteButton.visibility = View.GONE
    }
    setOnClickListener(ClickListener(onClickHandler))

  }

  private class ClickListener(val onClickHandler: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
      onClickHandler.invoke()
    }
  }

  /**
   * Every attach resets the margins to 8dp on all four sides, overwriting any margins the parent
   * set.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val eightDp = DensityUtils.dpToPx(context, 8F)


    val lp = getLayoutParams() as ViewGroup.MarginLayoutParams
    lp.setMargins(eightDp, eightDp, eightDp, eightDp)

  }

}

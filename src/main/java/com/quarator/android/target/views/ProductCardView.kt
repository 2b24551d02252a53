/*
 * Shows one product as a rounded, raised card whose children come from an inflated mini-card
 * layout. bind fills the name, price, was-price, thumbnail and favourite button from a
 * ProductViewData and sets the click handler. It hides the was-price first and sets the favourite
 * button's visibility on every call, so a reused card can be bound again. When attached, the card
 * gives itself an 8dp margin on every side through its parent's layout params.
 */
package com.quarator.android.target.views

import android.content.Context
import android.graphics.Paint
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

class ProductCardView(context: Context) : CardView(context) {

  init {
    // Attaching the inflated layout to this card makes the ids looked up in bind direct children
    // of this view.
    LayoutInflater.from(context).inflate(R.layout.product_mini_card_view, this, true)
    // With corner-overlap prevention and compat padding off, the card adds no inner padding; the
    // 4dp elevation and 10dp radius are converted to pixels for the screen density.
    preventCornerOverlap = false
    useCompatPadding = false
    cardElevation = DensityUtils.dpToPx(context, 4F).toFloat()
    radius = DensityUtils.dpToPx(context, 10F).toFloat()
    setCardBackgroundColor(resources.getColor(R.color.white, null))
  }

  // Puts thin spaces around the dash of a price range
  private fun formatPrice(price: String): String = price.replace(" - ", "\u2009-\u2009").uppercase(Locale.US)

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
        // formatPrice changes "$10 - $20" to "$10", thin space, dash, thin space, "$20", and
        // upper-cases with Locale.US so the device language cannot change the letters.
        priceView.text = formatPrice(product.displayPrice)
        // Red marks a sale only when a was-price exists and differs as text: price "$8" with was
        // "$10" is red, while "$8" with "$8" stays black.
        priceView.setTextColor(resources.getColor(
            if(product.displayWasPrice != null && product.displayWasPrice != product.displayPrice)
                R.color.sale_red
            else
                R.color.black
        ))
        priceView.visibility = View.VISIBLE
    }

    // A recycled card must not keep the previous product's was-price.
    wasPriceView.visibility = View.GONE
    product.displayWasPrice?.let {
      if (product.displayWasPrice != product.displayPrice) {
        wasPriceView.text = formatPrice(product.displayWasPrice)
          wasPriceView.paintFlags = wasPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
          wasPriceView.visibility = View.VISIBLE
      }
    }

    // isBlank treats null, empty and whitespace-only URLs alike and sets the placeholder without a
    // network load.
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
      favouriteButton.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
    } else {
      favouriteButton.visibility = View.GONE
    }
    // Each bind replaces the previous listener, so a reused card runs only the latest handler.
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


    // The cast throws unless the parent supplies margin-capable layout params.
    val lp = getLayoutParams() as ViewGroup.MarginLayoutParams
    lp.setMargins(eightDp, eightDp, eightDp, eightDp)

  }

}

/*
 * Fills one favourite row from a Favourite: name, formatted price, was-price label, favourite
 * button and thumbnail. Row taps go to an optional listener.
 */
package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.support.ProductMapper
import com.squareup.picasso.Picasso
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale

class FavouriteItemView(context: Context) : LinearLayout(context) {
    /**
     * Kotlin runs init blocks and property initializers in source order, so this inflate must stay
     * above the fields below. Otherwise their findViewById lookups find nothing and the non-null
     * fields fail during construction.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.item_favourite, this, true)
    }

    private val txt_title: TextView = findViewById(R.id.txt_title)
    private val txt_display_price: TextView = findViewById(R.id.txt_display_price)
    private val txt_display_was_price: TextView = findViewById(R.id.txt_display_was_price)
    private val btn_favourite: FavouriteButton = findViewById(R.id.btn_favourite)
    private val image_thumbnail: ImageView = findViewById(R.id.image_thumbnail)

    fun bind(product: Favourite, lifecycleOwner: LifecycleOwner, listener: FavouriteClickListener?) {

        // A favourite without a name is skipped entirely: no listener, text or image is set, so
        // anything from an earlier bind stays in place.
        if (product.name != null) {
            setOnClickListener {
                listener?.onFavouriteClick(product)
            }

            txt_title.text = Html.fromHtml(product.name)

            if ( !product.formattedPrice.isNullOrBlank()) {
                txt_display_price.text = ProductMapper.formatPrice(product.formattedPrice)
                // The special-price colour is picked whenever the was-price is non-null, even if
                // blank, while the label below needs a non-blank was-price.
                txt_display_price.setTextColor(if (product.formattedWasPrice != null) resources.getColor(R.color.colorSpecialPrice) else  resources.getColor(R.color.colorOnPrimary))
            } else {
                txt_display_price.text = ""
            }

            // Example: a was-price of "$12.50 each" shows as "Was $12.50 EACH". Locale.US makes
            // the uppercasing the same whatever the device language.
            txt_display_was_price.text = if ( !product.formattedWasPrice.isNullOrBlank()) "Was ${product.formattedWasPrice.uppercase(Locale.US)}" else ""

            if (product.baseProductCode.isNullOrBlank().not()) {
                btn_favourite.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
            }

            val imgUrl = product.largeImageUrl
            // With no image URL the thumbnail is left untouched and no placeholder is set.
            if (imgUrl.isNullOrBlank().not()) {
                Picasso.get().load(imgUrl).into(image_thumbnail)
            }
        }

    }

    interface FavouriteClickListener {
        fun onFavouriteClick(product: Favourite)
    }

    companion object {
        val itemViewTypeId: Int = 0
        fun getViewType() = itemViewTypeId
    }
}

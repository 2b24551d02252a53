/*
 * Renders one product row from ProductViewData: name, uppercased price and was-price, favourite
 * button and thumbnail. The layout is inflated in init above the view fields, so their
 * findViewById lookups find the children. bind resets every view except the favourite button on
 * each call. It sends row taps to the listener, which may be null.
 */
package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.ProductViewData
import com.squareup.picasso.Picasso
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale

class ProductItemView(context: Context) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_product, this, true)
    }

    private val product_name: TextView = findViewById(R.id.product_name)
    private val product_price: TextView = findViewById(R.id.product_price)
    private val product_was_price: TextView = findViewById(R.id.product_was_price)
    private val btn_favourite: FavouriteButton = findViewById(R.id.btn_favourite)
    private val product_thumbnail: ImageView = findViewById(R.id.product_thumbnail)

    fun bind(product: ProductViewData, lifecycleOwner: LifecycleOwner, listener: ProductClickListener?) {
        setOnClickListener {
            listener?.onProductClick(product)
        }

        // Html.fromHtml renders markup in the name, so &amp; shows as &.
        product_name.text = Html.fromHtml(product.name)

        // The price must be non-null, or !! throws NullPointerException. toUpperCase uses the
        // default locale.
        product_price.text = product.displayPrice!!.uppercase(Locale.getDefault())
        // The "Was" label is shown for any was-price, with no check against the current price.
        product_was_price.text = product.displayWasPrice?.let { "Was ${it.uppercase(Locale.getDefault())}" } ?: ""

        // Without a base product code the favourite button is not set up and keeps any earlier
        // state.
        if (product.baseProductCode.isNullOrBlank().not()) {
            btn_favourite.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
        }

        val imgUrl = product.mobileImageUrl
        // isBlank is true for null, empty and whitespace-only URLs, and each of these shows the
        // noimg drawable directly. Other URLs show noimg as a placeholder while Picasso loads.
        if (org.apache.commons.lang3.StringUtils.isBlank(imgUrl)) {
            product_thumbnail.setImageResource(R.drawable.noimg)
        } else {
            Picasso.get().load(imgUrl).placeholder(R.drawable.noimg).into(product_thumbnail)
        }
    }

    /**
     * Implementers receive the exact ProductViewData that was bound when the row is tapped.
     */
    interface ProductClickListener {
        fun onProductClick(product: ProductViewData)
    }
}

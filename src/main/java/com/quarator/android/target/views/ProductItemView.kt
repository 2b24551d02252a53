package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.quarator.android.target.R
import com.quarator.android.target.domain.ProductViewData
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_product.view.*

class ProductItemView(context: Context) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_product, this, true)
    }

    fun bind(product: ProductViewData, lifecycleOwner: LifecycleOwner, listener: ProductClickListener?) {
        setOnClickListener {
            listener?.onProductClick(product)
        }

        product_name.text = Html.fromHtml(product.name)

        // Both prices must be non-null, or !! throws NullPointerException. toUpperCase uses the
        // default locale.
        product_price.text = product.displayPrice!!.toUpperCase()
        // The "Was" label is always shown, with no check against the current price.
        product_was_price.text = "Was ${product.displayWasPrice!!.toUpperCase()}"

        if (product.baseProductCode.isNullOrBlank().not()) {
            btn_favourite.setup(product.name, product.productCode, product.baseProductCode, lifecycleOwner)
        }

        val imgUrl = product.mobileImageUrl
        // Without a usable URL the placeholder is set directly and no Picasso request is made.
        if (l.a.a.c.b.c(imgUrl)) {
            product_thumbnail.setImageResource(R.drawable.noimg)
        } else {
            Picasso.get().load(imgUrl).h(R.drawable.noimg).into(product_thumbnail)
        }
    }

    interface ProductClickListener {
        fun onProductClick(product: ProductViewData)
    }
}

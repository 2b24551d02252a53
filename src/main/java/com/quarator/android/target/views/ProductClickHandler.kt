package com.quarator.android.target.views

import android.view.View
import com.quarator.android.target.domain.PLPProduct

/**
 * Click listener for product tiles.
 * Passes the product to the ProductSelectionListener, if any.
 */
internal class ProductClickHandler(
    private val listener: ProductTileView.ProductSelectionListener?,
    private val product: PLPProduct
) : View.OnClickListener {
    /**
     * With a null listener the tap does nothing.
     */
    override fun onClick(view: View) {
        listener?.onProductSelected(product)
    }
}

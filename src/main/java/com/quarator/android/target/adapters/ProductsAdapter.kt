/*
 * Shows a flat list of ProductViewData in a RecyclerView, one ProductItemView per row. Each row is
 * bound with the lifecycle owner and with the adapter as click listener. A tap therefore comes
 * back through onProductClick and is passed to ProductListener.onProductTapped.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.views.ProductItemView

class ProductsAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val listener: ProductListener
) :
    RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>(), ProductItemView.ProductClickListener {

    /**
     * Replaced, not mutated: setProducts stores the caller's list itself.
     */
    private var products = emptyList<ProductViewData>()

    interface ProductListener {
        fun onProductTapped(product: ProductViewData)
    }

    /**
     * A null argument keeps the current products but still refreshes every row.
     */
    fun setProducts(data: List<ProductViewData>?) {
        data?.let { products = it }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val productView =
            ProductItemView(
                context
            )

        productView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ProductViewHolder(
            productView
        )
    }

    override fun onProductClick(product: ProductViewData) {
        listener.onProductTapped(product)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // Rows are rebound from the list by position, and a full refresh is the only update the
        // adapter signals.
        holder.getProductView().bind(products[position], lifecycleOwner, this)
    }

    inner class ProductViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val view = itemView as ProductItemView

        fun getProductView(): ProductItemView {
            return view
        }
    }
}

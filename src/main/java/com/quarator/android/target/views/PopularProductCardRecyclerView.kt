package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.domain.ProductViewData

class PopularProductCardRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Number of placeholder cards shown while products is empty.
     */
    private val numPlaceholders = 4
    lateinit var lifecycleOwner: LifecycleOwner
    lateinit var itemClickListener: ProductClickListener
    /**
     * Assigning this list directly refreshes the adapter. Content cards read lifecycleOwner and
     * itemClickListener, so setup must have run before a non-empty list is bound, or reading those
     * lateinit fields throws.
     */
    var products: List<ProductViewData> = listOf<ProductViewData>()
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    init {
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter =
            ProductCardAdapter()
    }

    // Function to send data to the RecyclerView from the parent. We need this method because the
    // context of the fragment/activity is required when inflating the ViewHolder in the
    // RecyclerView's adapter
    fun setProducts(products: List<ProductViewData>, lifecycleOwner: LifecycleOwner, itemClickListener: ProductClickListener) {
        // Products is set first, but all three fields are in place before any rebind, because the
        // notify only schedules it.
        this.products = products
        this.lifecycleOwner = lifecycleOwner
        this.itemClickListener = itemClickListener
        this.adapter?.notifyDataSetChanged()
    }

    // Enum Class that will let us decide which view holder to use on runtime
    enum class ItemType {
        PLACEHOLDER,
        CONTENT
    }

    inner class ProductCardContentViewHolder(val productView: ProductCardView) : RecyclerView.ViewHolder(productView)

    inner class ProductCardPlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ProductCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The type depends only on whether the list is empty, so every item in the list shares one
         * type.
         */
        override fun getItemViewType(position: Int): Int {
            return (if(products.isEmpty()) ItemType.PLACEHOLDER else ItemType.CONTENT).ordinal
        }

        /**
         * For example, 0 products give 4 placeholders and 3 products give 3 cards.
         */
        override fun getItemCount(): Int {
            return if (products.isEmpty()) { // No data, so show placeholders
                numPlaceholders
            } else { // show the data we have
                products.size
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == ItemType.CONTENT.ordinal) {
                // The content card is built in code, while the placeholder is inflated against the
                // parent with attachToRoot false so RecyclerView can attach it itself.
                ProductCardContentViewHolder(ProductCardView(context))
            } else {
                ProductCardPlaceholderViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.feed_product_card_placeholder,
                        parent, false
                    ))
            }
        }

        // This function binds data to the ProductCardViews if the holder is a
        // ContentHolder. It is not needed to do this with the others as there
        // is no data for them.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PopularProductCardRecyclerView.ProductCardContentViewHolder) {
                // The position is captured at bind time, and the product is looked up again from
                // the current list when clicked.
                holder.productView.bind(products[position], lifecycleOwner) {
                    itemClickListener.onProductClick(products[position], position)
                }
            }
        }
    }

    /**
     * Also known as ProductCardRecyclerView.ProductClickListener; screens override whichever of the
     * two names they use.
     */
    interface ProductClickListener {
        fun onProductClick(product: ProductViewData, position: Int) = onProductClicked(product, position)

        fun onProductClicked(product: ProductViewData, position: Int) {}
    }
}

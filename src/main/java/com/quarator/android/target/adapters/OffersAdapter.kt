/*
 * Lists discount groups in a RecyclerView, one OffersCategoryView per group, each bound with the
 * same categoryIndex and with the adapter as click handler. Product taps and "more" taps from a
 * category view come back here and are forwarded to the OffersListener. Product taps also carry
 * the product's position inside its group.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.views.OffersCategoryView

class OffersAdapter(private val context: Context, private val categoryIndex: Int,
                    private val listener: OffersListener,
                    private val lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<OffersAdapter.OffersViewHolder>(), OffersCategoryView.OffersClickHandler {

    private var groups = emptyList<DiscountGroup>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OffersViewHolder {
        val offersView =
            OffersCategoryView(
                context
            )

        offersView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return OffersViewHolder(
            offersView
        )
    }

    interface OffersListener {
        fun onOfferClick(product: ProductViewData, index: Int?)
        fun onCategoryClick(discountGroup: DiscountGroup)
    }

    /**
     * A null argument keeps the previous groups but still refreshes every row.
     */
    fun setGroups(groups: List<DiscountGroup>?) {
        groups?.let { this.groups = it }
        notifyDataSetChanged()
    }

    override fun onProductClick(product: ProductViewData) {
        // Extract the index of the selected product in the group
        val index: Int? = groups.firstOrNull { it.category == product.category }?.products?.indexOf(product)
        listener.onOfferClick(product, index)
    }

    override fun onMoreClick(discountGroup: DiscountGroup) {
        listener.onCategoryClick(discountGroup)
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onBindViewHolder(holder: OffersViewHolder, position: Int) {
        holder.getOffersView().setViews(groups[position], categoryIndex, this, lifecycleOwner)
    }

    inner class OffersViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val view = itemView as OffersCategoryView

        fun getOffersView(): OffersCategoryView {
            return view
        }
    }
}

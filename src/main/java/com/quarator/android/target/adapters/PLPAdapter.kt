/*
 * Feeds a paged product listing into a RecyclerView, showing product tiles and at most one error
 * footer at the end. updateItems replaces the list through a diff, skipping lists whose first and
 * last ids were already loaded. onBindViewHolder calls the BottomReachedListener as binding nears
 * the end, so more pages can be fetched. showFooterError and removeFooter add and drop a single
 * reused footer entry, and product and retry taps from the row views are forwarded to
 * PLPAdapterListener.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.ItemType
import com.quarator.android.target.domain.PLPFooterError
import com.quarator.android.target.domain.PLPListItem
import com.quarator.android.target.domain.PLPProduct
import com.quarator.android.target.views.ErrorFooterView
import com.quarator.android.target.views.ProductTileView

class PLPAdapter(private val context: Context,
                 private val lifecycleOwner: LifecycleOwner,
                 private val listener: PLPAdapterListener,
                 private val bottomListener: BottomReachedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProductTileView.ProductSelectionListener, ErrorFooterView.RetryListener {

    private var items = mutableListOf<PLPListItem>()
    /**
     * Ids from every list applied by updateItems accumulate here and are only dropped by
     * clearItems.
     */
    private val loadedIds = mutableSetOf<String>()
    /**
     * Distance from the end of the list, in rows, at which onBottomReached fires.
     */
    private val prefetchThreshold = 10
    /**
     * One footer object is reused across errors; only its message changes.
     */
    private var footerError: PLPFooterError? = null

    interface PLPAdapterListener {
        fun onRetryRequested()
        fun onProductClicked(product: PLPProduct, productIndex: Int?)
    }

    // Notifies when we approximate the end of the list
    fun interface BottomReachedListener {
        fun onBottomReached()
    }

    /**
     * Needs a non-empty list; updateItems checks for empty before calling this.
     */
    private fun hasLoadedBoundaries(data: List<PLPListItem>): Boolean {
        return loadedIds.contains(data.first().id) && loadedIds.contains(data.last().id)
    }

    fun clearItems() {
        loadedIds.clear()
        items = mutableListOf()
        notifyDataSetChanged()
    }

    fun removeFooter() {
        footerError?.let {
            val index = items.indexOf(it)
            if (index != -1) {
                items.remove(it)
                // showFooterError always appends the footer last, so after removal the list size
                // equals its former position.
                notifyItemRemoved(items.size)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View(context)
        if (viewType == ProductTileView.getViewType()) {
            val productView =
                ProductTileView(
                    context
                )
            productView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return ProductViewHolder(
                productView
            )
        } else if (viewType == ErrorFooterView.getViewType()) {
            val footerView =
                ErrorFooterView(context)

            footerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return FooterViewHolder(
                footerView
            )
        }

        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ProductViewHolder(
            view
        )
    }

    fun updateItems(newList: MutableList<PLPListItem>) {

        if (newList.isEmpty()) {
            clearItems()
        } else if (!hasLoadedBoundaries(newList)) {
            timber.log.Timber.e("Data NOT Handled")
            val diffResult = DiffUtil.calculateDiff(PLPDiffCallback(items, newList))
            items = newList
            diffResult.dispatchUpdatesTo(this)
            loadedIds.addAll(newList.map { it.id })
        }
        timber.log.Timber.e("Adapter List size is ${items.size}")
    }

    fun showFooterError(errorMessage: String) {
        if (footerError == null) footerError = PLPFooterError(errorMessage)

        footerError!!.errorMessage = errorMessage

        // Removing and then re-adding keeps exactly one footer and moves it to the end.
        if (items.contains(footerError!!)) removeFooter()

        items.add(footerError!!)
        notifyItemInserted(items.size - 1)
    }

    override fun onRetry() {
        listener.onRetryRequested()
    }

    override fun onProductSelected(product: PLPProduct) {
        // Extract the index of the selected product in the list
        val index: Int? = items.indexOf(product)
        listener.onProductClicked(product, index)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every entry that is not PRODUCT is shown as the footer view.
        return if (items[position].type == ItemType.PRODUCT) {
            ProductTileView.getViewType()
        } else {
            ErrorFooterView.getViewType()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ProductTileView.getViewType()) {
            val productView = (holder as ProductViewHolder).getProductView()
            val item = items[position] as PLPProduct
            productView.bindProduct(item, lifecycleOwner, this)
        } else if (viewType == ErrorFooterView.getViewType()) {
            val footerView = (holder as FooterViewHolder).getFooterView()
            // The footer view is always bound from footerError rather than from the row's entry.
            footerView.showErrorWithRetry(footerError!!, this)
        }

        // Fires only when exactly this position is bound: with 30 rows, binding row 20 triggers
        // it, and with fewer than 10 rows it never fires. The footer counts as a row.
        if (position == items.size - prefetchThreshold) {
            bottomListener.onBottomReached()
        }
    }

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val view = itemView as ProductTileView

        fun getProductView(): ProductTileView {
            return view
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val view = itemView as ErrorFooterView

        fun getFooterView(): ErrorFooterView {
            return view
        }
    }
}

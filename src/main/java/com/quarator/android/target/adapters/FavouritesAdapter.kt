/*
 * Drives a RecyclerView that shows favourites under a header row, from one list that mixes header
 * entries and Favourite entries. getItemViewType maps each entry's type to a view type,
 * onCreateViewHolder builds the matching item view, and onBindViewHolder casts the entry and view
 * holder to fill it. Each bound view gets the adapter itself as its click listener. Taps therefore
 * come back through onLoginClick and onFavouriteClick and are passed on to the FavouritesListener
 * given at construction.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.domain.FavouritesHeader
import com.quarator.android.target.domain.FavouritesItemType
import com.quarator.android.target.domain.NativeFavouritesListItem
import com.quarator.android.target.views.FavouriteItemView
import com.quarator.android.target.views.HeaderItemView

class FavouritesAdapter(private val context: Context,
                        private val lifecycleOwner: LifecycleOwner,
                        private val listener: FavouritesListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), FavouriteItemView.FavouriteClickListener, HeaderItemView.HeaderItemListener {

    /**
     * Replaced wholesale by clearItems and setItems. After setItems this is the caller's own list
     * object, so appendItems then adds to that list.
     */
    private var items: MutableList<NativeFavouritesListItem> = mutableListOf()

    interface FavouritesListener {
        fun onFavouriteClicked(favourite: Favourite)
        fun onHeaderClicked()
    }

    /**
     * Adds one new header before the given data on every call, even when data is null; calling it
     * twice on an empty adapter yields two header rows.
     */
    fun appendItems(data: List<NativeFavouritesListItem>?) {
        items.add(FavouritesHeader())
        data?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        items = mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * A null argument leaves the current list in place but still triggers a full refresh.
     */
    fun setItems(data: MutableList<NativeFavouritesListItem>?) {
        data?.let { items = it }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View(context)

        if (viewType == FavouriteItemView.getViewType()) {
            val productView =
                FavouriteItemView(
                    context
                )
            productView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return FavouriteViewHolder(
                productView
            )
        } else if (viewType == HeaderItemView.getViewType()) {
            val headerView =
                HeaderItemView(context)

            headerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return HeaderViewHolder(
                headerView
            )
        }

        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return FavouriteViewHolder(
            view
        )
    }

    override fun onLoginClick() {
        listener.onHeaderClicked()
    }

    /**
     * Favourites whose url is null are dropped here and never reach the listener.
     */
    override fun onFavouriteClick(product: Favourite) {
        product?.let {
            if (it.url != null) listener.onFavouriteClicked(product)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any entry type other than PRODUCT is shown as a header, so a new item type would render as a
     * header unless it is handled here.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == FavouritesItemType.PRODUCT) {
            FavouriteItemView.getViewType()
        } else {
            HeaderItemView.getViewType()
        }
    }

    /**
     * Recomputes the view type from the entry so the casts below match the holder built for that
     * type in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == FavouriteItemView.getViewType()) {
            val item = items[position] as Favourite
            (holder as FavouriteViewHolder).getFavouriteView().bind(item, lifecycleOwner, this)
        } else if (viewType == HeaderItemView.getViewType()) {
            (holder as HeaderViewHolder).getHeaderView().setView(this)
        }
    }

    inner class FavouriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val view = itemView as FavouriteItemView

        fun getFavouriteView(): FavouriteItemView {
            return view
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val view = itemView as HeaderItemView

        fun getHeaderView(): HeaderItemView {
            return view
        }
    }
}

/*
 * A horizontal RecyclerView with its own adapter over the list given to setHomeCards, where each
 * card's image loads through Picasso with a placeholder. setHomeCards replaces the whole list and
 * redraws every item. Clicks go to the listener from setItemClickListener, which is read at tap
 * time, so a listener set after binding still receives them.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.domain.HomeCardItem
import com.squareup.picasso.Picasso

/**
 * Horizontal list of the home screen's promotion cards, one image each. A tap on a card with a
 * link reports its position and link.
 */
class HomeCardRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var homeCards: List<HomeCardItem> = emptyList()
    private var itemClickListener: ItemClickListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = HomeCardAdapter()
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setHomeCards(items: List<HomeCardItem>) {
        homeCards = items
        adapter?.notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, itemUrl: String)
    }

    /**
     * The item layout's root must be an ImageView, or the cast in onCreateViewHolder throws.
     */
    private class CardViewHolder(val imageView: ImageView) : ViewHolder(imageView)

    private inner class HomeCardAdapter : Adapter<CardViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
            CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_card, parent, false) as ImageView)

        override fun getItemCount(): Int = homeCards.size

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val item = homeCards[position]
            Picasso.get().load(item.image).placeholder(R.drawable.placeholder).into(holder.imageView)
            holder.imageView.setOnClickListener {
                // Cards without a url ignore taps. position is the one captured at binding, which
                // setHomeCards keeps current by redrawing all items.
                item.url?.let { url -> itemClickListener?.onItemClick(position, url) }
            }
        }
    }
}

package com.quarator.android.target.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.Stamp

/*
 * Adapter to pager of stamps / rewards, distributing the stamps / rewards
 * by page number.
 *
 */
class StampPageAdapter(private val stamps: List<Stamp>, private val stampsPerPage: Int, private val stampSize: Int) : RecyclerView.Adapter<StampPageAdapter.ViewHolder>() {

    class ViewHolder(val pageView: LinearLayout) : RecyclerView.ViewHolder(pageView)

    override fun onBindViewHolder(holder: StampPageAdapter.ViewHolder, position: Int) {
        // Clear ready for recycling
        holder.pageView.removeAllViews()

        // Add static images for each stamp / reward on this page according to the page number
        val startIndex = if (position == 0) 0 else position * stampsPerPage
        /**
         * Page p covers indices p*stampsPerPage up to (p+1)*stampsPerPage, exclusive. For example,
         * with 4 per page, page 2 holds 8 to 11. The last page may be partly filled.
         */
        for (index in startIndex until startIndex + stampsPerPage) {
            if (index < stamps.size) {
                // An unknown stampType maps to null, and no image is added for it.
                val id = when (stamps[index].stampType) {
                    "ELIGIBLE_STAMP" -> 2131165435
                    "EARNED_STAMP" -> 2131165432
                    "ELIGIBLE_REWARD" -> 2131165434
                    "ACTIVE_REWARD" -> 2131165429
                    "EARNED_REWARD" -> 2131165431
                    "ACTIVE_STAMP" -> 2131165430
                    else -> null
                }
                id?.let {
                    val imageView = LayoutInflater.from(holder.pageView.context).inflate(2131558613, holder.pageView, false) as ImageView
                    imageView.setImageResource(it)
                    // The tag holds the drawable id being shown.
                    imageView.tag = it
                    // A stampSize of zero or less keeps the size from the inflated layout.
                    if (stampSize > 0) {
                        imageView.layoutParams.height = stampSize
                        imageView.layoutParams.width = stampSize
                    }
                    holder.pageView.addView(imageView)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StampPageAdapter.ViewHolder {
        val pageView: LinearLayout = LayoutInflater.from(parent.context)
                .inflate(2131558614, parent, false) as LinearLayout
        return ViewHolder(pageView)
    }

    /**
     * For example, 10 stamps at 4 per page gives 3 pages. An empty list gives 0 pages.
     */
    override fun getItemCount(): Int {
        // Return the number of pages required to show each stamp/reward on its own page based on stampsPerPage
        return Math.ceil(stamps.size.toDouble() / stampsPerPage.toDouble()).toInt()
    }
}

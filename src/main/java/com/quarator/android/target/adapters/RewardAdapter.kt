/*
 * Shows rewards as cards in a RecyclerView, or one placeholder card when the list is empty.
 * getItemCount and getItemViewType both depend on whether the list is empty, so onCreateViewHolder
 * inflates the matching card layout and onBindViewHolder fills in either the no-rewards message or
 * a reward's title, description, expiry and fine print.
 */
package com.quarator.android.target.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.domain.Reward
import com.quarator.android.target.support.StringResources
import java.text.SimpleDateFormat
import java.util.Locale

class RewardAdapter(private val rewards: List<Reward>) : RecyclerView.Adapter<RewardAdapter.ViewHolder>() {

    /**
     * The empty type marks the single placeholder row; the reward type marks every row when
     * rewards exist.
     */
    private val emptyViewType = 0
    private val rewardViewType = 1

    class ViewHolder(val pageView: CardView) : RecyclerView.ViewHolder(pageView)

    override fun onBindViewHolder(holder: RewardAdapter.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            emptyViewType -> {
                holder.pageView.findViewById<TextView>(R.id.noreward_description).text = StringResources.getMessage("ShopPlusEarningsNoRewardsText")
            }
            rewardViewType -> {
                holder.pageView.findViewById<Button>(R.id.reward_title).text = rewards[position].title
                holder.pageView.findViewById<TextView>(R.id.reward_description).text = rewards[position].description

                // Expiry is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and reformatted as day,
                // short month name and year in the default locale; a null expiry becomes a single
                // space.
                val expiry = rewards[position].expires?.let {
                    SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(it))
                } ?: " "

                // The label and expiry are joined by a space, so a missing expiry still shows the
                // label followed by blank space.
                holder.pageView.findViewById<TextView>(R.id.reward_expiry).text = listOf("Offer Valid till", expiry).joinToString(" ")
                holder.pageView.findViewById<TextView>(R.id.reward_fineprint).text = rewards[position].finePrint
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardAdapter.ViewHolder {
        val parentView = CardView(parent.context)
        if (viewType == emptyViewType) {
            val rewardCardView = LayoutInflater.from(parent.context).inflate(2131558611, parent, false)
            return ViewHolder(rewardCardView as CardView)
        } else if (viewType == rewardViewType) {
            val rewardCardView = LayoutInflater.from(parent.context).inflate(2131558612, parent, false)
            return ViewHolder(rewardCardView as CardView)
        }
        return ViewHolder(parentView)
    }
    /**
     * An empty list still reports one item, so the placeholder card appears.
     */
    override fun getItemCount() = if (rewards.isEmpty()) 1 else rewards.size

    override fun getItemViewType(position: Int) = if (rewards.isEmpty()) emptyViewType else rewardViewType
}

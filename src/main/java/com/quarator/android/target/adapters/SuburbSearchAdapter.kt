/*
 * Shows suburb search results in a RecyclerView and reports row taps to a SuburbListener.
 * setSuburbs takes the new list, sorts it nearest first with DistanceComparator when fine location
 * is permitted and the list is short, then refreshes at once. Rows equal to the companion's
 * placeholder suburb get their own text colour.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.domain.Suburb
import com.quarator.android.target.location.LocationTracker

class SuburbSearchAdapter(val context: Context, private val listener: SuburbListener) : RecyclerView.Adapter<SuburbSearchAdapter.SuburbViewHolder>() {

    inner class SuburbViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.txt_suburb_search_item_name)

        fun bind(suburb: Suburb, listener: SuburbListener) {
            // Rows equal to emptySuburb take a distinct colour, so the placeholder prompt stands
            // apart from real results.
            nameView.setTextColor(context.resources.getColor(if (suburb == emptySuburb) 2131034418 else 2131034333))
            nameView.text = suburb.completeName

            itemView.setOnClickListener { listener.onSuburbSelected(suburb) }
        }
    }


    interface SuburbListener {
        fun onSuburbSelected(suburb: Suburb)
    }

    private var suburbs: List<Suburb> = emptyList()

    override fun onBindViewHolder(holder: SuburbSearchAdapter.SuburbViewHolder, position: Int) {
        holder.bind(suburbs[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuburbViewHolder {
        val view = LayoutInflater.from(context).inflate(2131558616, parent, false)
        return SuburbViewHolder(view)
    }

    fun setSuburbs(newSuburbs: List<Suburb>?) {
        // A null list counts as 1000 entries and so skips sorting, and nothing is assigned, so the
        // old list stays. For example, 350 suburbs with permission are sorted, while 400 keep
        // their given order.
        val size = newSuburbs?.size ?: 1000
        // Sort by distance only for short lists when fine location is permitted
        if (LocationTracker.instance.hasFinePermission(context.applicationContext) && size < 400) {
            newSuburbs?.sortedWith(DistanceComparator())?.let { suburbs = it }
        } else {
            newSuburbs?.let { suburbs = it }
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return suburbs.size
    }

    companion object {
        private val emptySuburb = Suburb(0, "", "Enter a valid suburb or postcode", "", 0.0, 0.0)
    }
}

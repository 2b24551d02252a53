package com.quarator.android.target.adapters

import androidx.recyclerview.widget.DiffUtil
import com.quarator.android.target.domain.PLPListItem

/**
 * Compares two PLP item lists, matching rows by id in areItemsTheSame and by full equality in areContentsTheSame.
 */
class PLPDiffCallback(private val oldList: List<PLPListItem>,
                      private val newList: List<PLPListItem>) :
    DiffUtil.Callback() {

    /**
     * True only when both items are equal as whole objects.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    /**
     * True when both positions hold the same id, even if other fields differ.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}

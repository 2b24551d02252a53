package com.quarator.android.target.adapters

import androidx.recyclerview.widget.DiffUtil
import com.quarator.android.target.domain.PLPListItem

/**
 * Compares two PLP item lists, matching rows by id in b and by full equality in a.
 */
class PLPDiffCallback(private val oldList: List<PLPListItem>,
                      private val newList: List<PLPListItem>) :
    DiffUtil.Callback() {

    /**
     * True only when both items are equal as whole objects.
     */
    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    /**
     * True when both positions hold the same id, even if other fields differ.
     */
    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun d(): Int {
        return newList.size
    }

    override fun e(): Int {
        return oldList.size
    }
}

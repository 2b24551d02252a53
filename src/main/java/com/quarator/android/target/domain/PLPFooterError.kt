/*
 * The error row at the foot of the product list; its id is always "footer".
 */
package com.quarator.android.target.domain

data class PLPFooterError(var errorMessage: String) : PLPListItem {
    override val id: String
        get() = "footer"
    override val type: ItemType
        get() = ItemType.FOOTER
}

/*
 * A row of the product list, with an id and its row type.
 */
package com.quarator.android.target.domain

interface PLPListItem {
    val id: String
    val type: ItemType
}

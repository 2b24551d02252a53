/*
 * A favourited product stored in the favourites table and keyed by base product code, so there is
 * at most one row per base product. It is also the product row type of the favourites list and
 * always reports PRODUCT.
 */
package com.quarator.android.target.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favourites")
data class Favourite(
    val productCode: String?,
    @PrimaryKey val baseProductCode: String,
    val favouritedTimeStamp: Long,
    val name: String? = null,
    val largeImageUrl: String? = null,
    val formattedPrice: String? = null,
    val formattedWasPrice: String? = null,
    val url: String? = null,
    val isStock: Boolean? = null,
    val isLowOnlineStock: Boolean? = null
) : NativeFavouritesListItem {
    override val type: FavouritesItemType
        get() = FavouritesItemType.PRODUCT
}

/*
 * Common type of favourites list rows, which are told apart by type.
 */
package com.quarator.android.target.domain

interface NativeFavouritesListItem {
    val type: FavouritesItemType
}

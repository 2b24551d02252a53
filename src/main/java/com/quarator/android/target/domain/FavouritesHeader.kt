/*
 * The header row of the favourites list; it carries no data apart from its type.
 */
package com.quarator.android.target.domain

class FavouritesHeader : NativeFavouritesListItem {
    override val type: FavouritesItemType
        get() = FavouritesItemType.HEADER
}

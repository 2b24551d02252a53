/*
 * Row kinds of the favourites list: a product or the header.
 */
package com.quarator.android.target.domain

enum class FavouritesItemType {
    PRODUCT, HEADER
}

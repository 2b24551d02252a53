/*
 * The favourite records a sync reports as successful; the list may be null.
 */
package com.quarator.android.target.domain

data class SyncFavouritesResponse(val successfulProducts: List<FavouriteRecord>? = null)

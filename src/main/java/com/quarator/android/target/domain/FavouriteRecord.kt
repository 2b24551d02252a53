/*
 * Product codes and timestamp of a favourite, which Moshi writes under short JSON keys.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json

data class FavouriteRecord(
    @Json(name = "pc") val productCode: String?,
    @Json(name = "bc") val baseProductCode: String,
    @Json(name = "t") val favouritedTimeStamp: Long
)

/*
 * Models a home screen JSON payload of hero cards, categories and look cards, where lists and
 * their elements may be null.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter; a missing key leaves its list null.
 */
@JsonClass(generateAdapter = true)
data class HomeResponse(
    @Json(name = "HeroItems") val heroItems: List<HomeCardItem?>? = null,
    @Json(name = "CategoryItems") val categoryItems: List<CategoryItem?>? = null,
    @Json(name = "LookItems") val lookItems: List<HomeCardItem?>? = null
)

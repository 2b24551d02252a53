/*
 * Holds one popular suggestion parsed from JSON, where url, value and wrapperClass are required
 * and every other field may be null.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time, and parsing fails if url, value or wrapperClass is
 * missing or null.
 */
@JsonClass(generateAdapter = true)
data class PopularSuggestionItem(
    val label: String?,
    val url: String,
    val value: String,
    val wrapperClass: String,
    val name: String?,
    val topLevelCategory: String?,
    val price: String?,
    val wasPrice: String?,
    val heroImage: List<HeroImageStandard>?
)

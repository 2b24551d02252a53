/*
 * A titled list of recommended products; both parts may be null.
 */
package com.quarator.android.target.domain

data class RecommendationsList(
    val title: String? = null,
    val items: List<RecommendedProduct>? = null
)

/*
 * One category tile: link, title, image, and a display order kept as a string.
 */
package com.quarator.android.target.domain

data class CategoryItem(
    val url: String? = null,
    val title: String? = null,
    val image: String? = null,
    val displayOrderForMobileApp: String? = null
)

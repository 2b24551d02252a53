/*
 * A home screen card with an optional image and link.
 */
package com.quarator.android.target.domain

data class HomeCardItem(
    val image: String? = null,
    val url: String? = null
)

/*
 * Price, was-price and media of one colour variant, all of them optional.
 */
package com.quarator.android.target.domain

data class ColourVariant(
    val price: String? = null,
    val wasPrice: String? = null,
    val media: List<Media>? = null
)

/*
 * One filter option: its name, the URL that applies it, whether it is selected, and its count.
 */
package com.quarator.android.target.domain

data class FacetOption(
    val name: String,
    val queryUrl: String,
    val selected: Boolean = false,
    val count: Int = 0
)

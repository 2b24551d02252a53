/*
 * One sort option: its label, the query that applies it, and whether it is selected.
 */
package com.quarator.android.target.domain

data class SortData(
    val name: String? = null,
    val queryUrl: String,
    val selected: Boolean = false
)

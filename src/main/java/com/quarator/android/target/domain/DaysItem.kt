/*
 * One day's opening hours, with whether that day is already past.
 */
package com.quarator.android.target.domain

data class DaysItem(
    val hours: String? = null,
    val past: Boolean? = null,
    val day: String? = null
)

/*
 * A required category id with an optional display name for showing it.
 */
package com.quarator.android.target.domain

data class Category(
    val id: String,
    val displayName: String? = null
)

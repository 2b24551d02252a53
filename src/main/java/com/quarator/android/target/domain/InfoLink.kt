/*
 * A named link; both the name and the URL are required.
 */
package com.quarator.android.target.domain

data class InfoLink(
    val name: String,
    val url: String
)

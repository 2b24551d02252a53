/*
 * A reward's title, description, expiry text and fine print, each possibly null.
 */
package com.quarator.android.target.domain

data class Reward(
    val title: String? = null,
    val description: String? = null,
    val expires: String? = null,
    val finePrint: String? = null
)

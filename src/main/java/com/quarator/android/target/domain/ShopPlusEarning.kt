/*
 * Stamps and rewards earned; both default to empty lists, not null.
 */
package com.quarator.android.target.domain

data class ShopPlusEarning(
    val stamps: List<Stamp> = emptyList(),
    val rewards: List<Reward> = emptyList()
)

/*
 * Title and description of one reward in a HighPriorityRewardResponse; either may be absent.
 */
package com.quarator.android.target.domain

data class ActiveReward(
    val title: String? = null,
    val description: String? = null
)

/*
 * Nests body, then data, then the reward list; each level below body may be null.
 */
package com.quarator.android.target.domain

data class HighPriorityRewardResponse(val body: Body) {
    data class Body(val data: Data? = null)

    data class Data(val activeRewardList: List<ActiveReward>? = null)
}

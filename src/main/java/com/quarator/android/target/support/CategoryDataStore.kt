/*
 * A process-wide singleton, created eagerly with its companion. It stores nothing itself, and its
 * one property delegates to RemoteConfigUtil.
 */
package com.quarator.android.target.support

/**
 * The category list (a JSON array of id and displayName) that remote config delivers under
 * category_data. It is read afresh on each access, so a config update shows at once.
 */
class CategoryDataStore private constructor() {

    val categoryData: String
        get() = RemoteConfigUtil.getInstance().getCategoryData()

    companion object {
        private val instance = CategoryDataStore()

        @JvmStatic
        fun getInstance(): CategoryDataStore = instance
    }
}

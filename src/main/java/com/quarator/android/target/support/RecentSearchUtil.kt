/*
 * Keeps recent search terms as one comma-joined preference string in which every term is followed
 * by a comma, for example "shoes,bags,". addRecentSearch rewrites that string newest first, and
 * getRecentSearches splits it back into a list. Nothing is saved when the remote recent-search
 * flag is off, and the number of stored terms comes from remote config.
 */
package com.quarator.android.target.support

import android.text.TextUtils
import org.koin.core.KoinComponent
import org.koin.core.inject

class RecentSearchUtil {
    companion object : KoinComponent {
        private val store: AppPreferences by inject()

        fun getRecentSearches() : List<String> {
            var recentSearchTerms = store.searchTextHistory ?: ""
            if (recentSearchTerms.isNullOrEmpty()) {
                recentSearchTerms = ""
            }
            // Splitting "shoes,bags," gives ["shoes", "bags", ""], and the trailing empty entry is
            // dropped below. An empty string gives [""], which becomes an empty list.
            val recentSearchList = ArrayList((recentSearchTerms.split(",")))
            if (recentSearchList.size == 1 && recentSearchList[0] == "") {
                recentSearchList.clear()
            } else if (recentSearchList.size > 1) {
                recentSearchList.removeAt(recentSearchList.size-1)
            }
            return recentSearchList
        }

        fun addRecentSearch(inputText: String) {
            if (TextUtils.isEmpty(inputText)) return

            if (!RemoteConfigUtil.getInstance().isRecentSearchEnabled()) return

            val storedSearchHistory = store.searchTextHistory
            val noOfHistoryItems = RemoteConfigUtil.getInstance().getRecentSearchTermsCount()

            var allSearchTerms: String
            if (!storedSearchHistory.isNullOrEmpty()) {
                val recentSearchList = ArrayList(storedSearchHistory.split(","))
                for (i in recentSearchList.indices) {
                    if (inputText == recentSearchList[i]) {
                        // Only the first match is removed, so a repeated term moves to the front
                        // instead of being listed twice.
                        recentSearchList.removeAt(i)
                        break
                    }
                }
                recentSearchList.add(0, inputText)
                // The trailing empty entry from the split takes one slot, hence the +1. With a
                // limit of 2, stored "a,b," and input "c", the list [c, a, b, ""] drops "" here,
                // the loop below skips "b", and "c,a," is stored.
                if (recentSearchList.size > noOfHistoryItems + 1) recentSearchList.removeAt(recentSearchList.size-1)
                val sb = StringBuilder()
                // Every entry but the last is written, each followed by a comma, so the last
                // element is never stored.
                for (i in recentSearchList.indices) {
                    if (i<recentSearchList.size-1) {
                        sb.append(recentSearchList.get(i) + ",")
                    }
                }
                allSearchTerms = sb.toString()
            } else {
                allSearchTerms = "${inputText},"
            }

            store.searchTextHistory = allSearchTerms
        }
    }
}

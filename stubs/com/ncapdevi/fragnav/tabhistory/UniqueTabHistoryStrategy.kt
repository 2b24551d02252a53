// Stand-in for FragNav's UniqueTabHistoryStrategy (com.ncapdevi:frag-nav): remembers the order in
// which tabs were visited, each tab once, so going back from a tab's root returns to the tab
// visited before it.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController

class UniqueTabHistoryStrategy(val switchController: FragNavSwitchController) {

    private val tabHistory = ArrayList<Int>()

    internal fun onTabSwitched(index: Int) {
        tabHistory.remove(index)
        tabHistory.add(index)
    }

    /** Forgets the tab being left and returns the one visited before it, if any. */
    internal fun previousTab(currentTab: Int): Int? {
        tabHistory.remove(currentTab)
        return tabHistory.lastOrNull()
    }

    internal fun history() = tabHistory.toIntArray()

    internal fun restore(history: IntArray) {
        tabHistory.clear()
        history.toCollection(tabHistory)
    }
}

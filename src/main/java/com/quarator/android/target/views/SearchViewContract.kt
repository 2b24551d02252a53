/*
 * SearchViewCallback chains default methods: onSearchEntered falls through to openFragment,
 * onSearchClosed to onSearchCleared and then hideSearch, and onStartFragment to startFragment. The
 * last link of each chain does nothing by default. Overriding an earlier link stops the chain
 * there, so later links are not called unless the override calls them.
 */
package com.quarator.android.target.views

import com.quarator.android.target.activity.fragments.BaseToolbarFragment

/**
 * What the search bar (SearchView) tells the screen that shows it.
 */
interface SearchViewContract {

    /**
     * Screens name these events differently; each name passes on to the next, so a screen
     * overrides whichever names it uses.
     */
    interface SearchViewCallback {
        /** A search was entered; fragment shows its results. */
        fun onSearchEntered(fragment: BaseToolbarFragment) = openFragment(fragment)

        fun openFragment(fragment: BaseToolbarFragment) {}

        /** The search bar was closed with its back button. */
        fun onSearchClosed() = onSearchCleared()

        fun onSearchCleared() = hideSearch()

        fun hideSearch() {}

        fun onStartFragment(fragmentToStart: BaseToolbarFragment) = startFragment(fragmentToStart)

        fun startFragment(fragmentToStart: BaseToolbarFragment) {}
    }
}

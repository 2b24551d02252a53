/*
 * Supplies the two store-finder tabs. Position 0 creates a StoreFinderListFragment, and position 1
 * or any other index creates a StoreFinderMapFragment, built new on each getItem call.
 */
package com.quarator.android.target.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quarator.android.target.activity.fragments.StoreFinderListFragment
import com.quarator.android.target.activity.fragments.StoreFinderMapFragment

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> StoreFinderListFragment()
            1 -> StoreFinderMapFragment()
            else -> StoreFinderMapFragment()
        }
    }
}

/*
 * Builds the pages of a fragment pager; the page count comes from the constructor, two by default,
 * and every call to getItem creates a new fragment.
 */
package com.quarator.android.target.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.quarator.android.target.activity.fragments.PermissionFragment
import com.quarator.android.target.activity.fragments.WelcomeFragment

class ConfigurablePagerAdapter(fm: FragmentManager, private val pageCount: Int = 2) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 gives WelcomeFragment; position 1 and any higher index give
        // PermissionFragment.
        return when (position) {
            0 -> WelcomeFragment()
            1 -> PermissionFragment()
            else -> PermissionFragment()
        }
    }
}

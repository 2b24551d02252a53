package com.quarator.android.target.activity

import androidx.fragment.app.Fragment

/**
 * One tab of the main screen's bottom bar: its icon, its title and the root fragment it shows.
 */
class BottomBarItem(
    val icon: Int,
    val title: String,
    val fragment: Fragment
)

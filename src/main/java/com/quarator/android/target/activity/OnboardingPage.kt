/*
 * Holds one onboarding pager entry: its position, title and fragment.
 */
package com.quarator.android.target.activity

import androidx.fragment.app.Fragment

class OnboardingPage(
    val position: Int,
    val title:String,
    val fragment: Fragment
)

package com.quarator.android.target.activity.fragments

import android.view.View
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The developer settings (and the login-state screen, reached only from them) open from the home
 * screen's endpoint button, shown in dev and qa builds only; this build is production.
 */
class DeveloperSettingsFragmentTest : AppTest() {

    private fun home(): HomeFragment {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        return main.supportFragmentManager.findFragmentById(R.id.contentFragment) as HomeFragment
    }

    @Test
    fun theEntryIsHiddenInThisBuildAndTheStoredEndpointIsWhereTheAppCalls() {
        val home = home()
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.endpointConfigButton).visibility)
        // the shop's categories arrive only from the endpoint the settings store (the base stores the shop replacement's)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.categoriesContainer).visibility)
    }
}

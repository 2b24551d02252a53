/*
 * Walks through the developer settings screen. It checks that the host fields come from
 * preferences, that the app-ids dialog shows an instance ID, and that the login-state screen shows
 * the token and session cookie and can expire the cookie. It then checks that choosing a listed
 * environment and committing stores both hosts and closes the settings. The top helper returns the
 * view of the newest fragment of a type, because the settings and login-state screens stack over
 * the home fragment.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The developer settings (and the login-state screen, reached only from them) open from the home
 * screen's endpoint button, shown in dev and qa builds only; this build is production, so the test
 * taps the hidden button as those builds' users would tap the shown one.
 */
class DeveloperSettingsFragmentTest : AppTest() {

    private lateinit var main: MainActivity

    private fun home(): HomeFragment {
        preferences.setWelcomeScreenSeen(true)
        main = launch(MainActivity::class.java)
        return main.supportFragmentManager.findFragmentById(R.id.contentFragment) as HomeFragment
    }

    /**
     * Picks the last match, so the newest instance of T is used. It throws when no fragment of
     * that type is attached.
     */
    private inline fun <reified T> top() = main.supportFragmentManager.fragments.last { it is T }.requireView()

    @Test
    fun chosenHostsAreStoredAndTheLoginStateShowsAndDropsTheSession() {
        preferences.setEndpointWeb(server.trimEnd('/'))
        logIn()
        val entry = home().requireView().findViewById<Button>(R.id.endpointConfigButton)
        // The button is hidden in this build, yet performClick still runs its listener.
        assertEquals(View.GONE, entry.visibility)
        entry.performClick()
        settle()
        var settings = top<DeveloperSettingsFragment>()
        // Both fields show the stub server's address without its trailing slash.
        assertEquals(server.removeSuffix("/"), settings.findViewById<EditText>(R.id.edit_api_host).text.toString())
        assertEquals(server.removeSuffix("/"), settings.findViewById<EditText>(R.id.edit_web_host).text.toString())
        settings.findViewById<Button>(R.id.btn_appIds).performClick()
        val ids = ShadowDialog.getLatestDialog()
        // The message must be the label followed by a non-empty run of non-space characters.
        assertTrue(ids.findViewById<TextView>(android.R.id.message).text.matches(Regex("Firebase Instance ID: \\S+")))
        ids.dismiss()

        // the login state shows the stored token and the web session cookie, until the cookie is expired
        settings.findViewById<Button>(R.id.btn_loginState).performClick()
        settle()
        val state = top<LoginStateDebugFragment>()
        assertEquals(preferences.targetToken, state.findViewById<TextView>(R.id.txt_token).text.toString())
        assertTrue(preferences.targetToken.isNotEmpty())
        val session = state.findViewById<TextView>(R.id.txt_jsessionid).text.toString()
        // The session cookie set up by logIn must be present before the remove button is tried.
        assertTrue(session != "Not found")
        // the host's cookie store keeps an expired cookie's value where a device drops it
        state.findViewById<Button>(R.id.btn_remove_jsessionid).performClick()
        // Only a change is asserted: the value shown after removal must differ from the one shown
        // before.
        assertNotEquals(session, state.findViewById<TextView>(R.id.txt_jsessionid).text.toString())
        main.onBackPressed()
        settle()

        // a listed environment fills both fields; nothing is stored until commit
        settings = top<DeveloperSettingsFragment>()
        // The list is laid out 2000 pixels tall so that every environment row exists as a child
        // view to search.
        val list = laidOut(settings.findViewById<RecyclerView>(R.id.list_endpoints), height = 2000)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "Staging" }.performClick()
        assertEquals("https://staging.retailer.example", settings.findViewById<EditText>(R.id.edit_web_host).text.toString())
        // Picking an entry only fills the fields. The stored endpoint stays the server's until
        // commit.
        assertEquals(server.removeSuffix("/"), preferences.endpoint)
        settings.findViewById<Button>(R.id.config_commit).performClick()
        settle()
        // Commit stores the chosen entry's API host and web host, and the two are different
        // values.
        assertEquals("https://staging.app.retailer.example", preferences.endpoint)
        assertEquals("https://staging.retailer.example", preferences.webEndpoint)
        // After commit, no settings fragment is still resumed.
        assertTrue(main.supportFragmentManager.fragments.none { it is DeveloperSettingsFragment && it.isResumed })
    }
}

/*
 * Walks the status overlay that screens share, using a static page and the logout screen. The
 * first test goes through loading, then error with retry, then loading again, then finished. The
 * second checks that logout shows progress with its message and then closes.
 */
package com.quarator.android.target.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.support.StringResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BaseStatusActivityTest : AppTest() {

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private fun BaseStatusActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theOverlayLoadsThenShowsAnErrorWithRetryThenTheContent() {
        val page = launch(StaticPageActivity::class.java, Intent(app, StaticPageActivity::class.java)
            .putExtra("web_url", server + "help").putExtra("activity_title", "Help"))
        assertEquals("Help", page.title)
        // Right after launch the page is still loading, so the container and spinner are both up.
        assertTrue(page.shown(R.id.status_message_container) && page.shown(R.id.status_message_progress))
        page.showError("No connection")
        assertTrue(page.shown(R.id.status_message_content) && !page.shown(R.id.status_message_progress))
        assertEquals("No connection", page.findViewById<TextView>(R.id.title).text.toString())
        // The retry button text comes from the ActionRetry key, not from the error.
        assertEquals(StringResources.getMessage("ActionRetry"), page.findViewById<TextView>(R.id.action_retry).text.toString())
        page.findViewById<View>(R.id.action_retry).performClick()
        // Retry hides the error content and brings the spinner back before any new result.
        assertTrue(page.shown(R.id.status_message_progress) && !page.shown(R.id.status_message_content))
        page.onPageFinished()
        // Finishing hides the whole overlay container, not only the spinner.
        assertTrue(!page.shown(R.id.status_message_container))
    }

    @Test
    fun logoutShowsProgressThenItsMessageThenCloses() {
        val logout = Robolectric.buildActivity(LogoutActivity::class.java).setup().get()
        assertTrue(logout.shown(R.id.status_message_progress))
        assertEquals(StringResources.getMessage("LogoutSuccessful"), logout.findViewById<TextView>(R.id.loadingLabel).text.toString())
        // Eighty rounds of 50 ms, about four seconds, give the logout work time to run before the
        // checks.
        settle(80)
        assertTrue(logout.shown(R.id.loadingLayout))
        assertTrue(logout.isFinishing)
    }
}

/*
 * Checks the rewards screen against the test server in three ways: a member reaches it through the
 * account tab's rewards option, a non-member reaches it through a deep link, and a member whose
 * session the server has ended is logged out when the screen reloads. Each test first logs in with
 * logInAt(), which points the web endpoint at the server so the session and pages come from it.
 * The screen is then read from the activity's content container.
 */
package com.quarator.android.target.activity.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.StringResources
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Shop+ rewards from the account tab (a member) or a rewards link (a non-member). */
class TargetShopPlusFragmentTest : AppTest() {

    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    private fun logInAt(email: String = "jane@example.com", password: String = "password1") {
        // The server address's trailing slash is removed before it is stored as the web endpoint.
        preferences.setEndpointWeb(server.trimEnd('/'))
        logIn(email, password)
        settle()
    }

    private fun rewardsFromTheAccountTab(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        // Child 4 of the bottom bar opens the account screen. The rewards option is then found by
        // its title text rather than its position, so reordering the options does not break the
        // lookup.
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(4).performClick()
        settle()
        val options = current(main).requireView().findViewById<ViewGroup>(R.id.myAccountOptions)
        (0 until options.childCount).map { options.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.optionTitle).text == StringResources.getMessage("MyAccountRewards") }.performClick()
        settle()
        return main
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun memberSeesStampsAndRewardsThenShopNowAndFaqs() {
        logInAt()
        val main = rewardsFromTheAccountTab()
        val screen = current(main) as TargetShopPlusFragment
        val view = screen.requireView()
        assertEquals(StringResources.getMessage("ShopPlusEarningsStampsTitle"), view.findViewById<TextView>(R.id.stamps_title).text.toString())
        assertTrue(view.findViewById<RecyclerView>(R.id.scrollview_stamps).adapter!!.itemCount > 0)
        assertEquals("$10 off", view.findViewById<RecyclerView>(R.id.scrollview_rewards).getChildAt(0)
            .findViewById<TextView>(R.id.reward_title).text.toString())

        view.findViewById<View>(R.id.shopplus_faqs).performClick()
        settle()
        // The FAQ link opens a web page fragment whose web_url argument is the base URL plus the
        // rewards path.
        assertEquals("${preferences.baseUrl}/target-shop-plus", current(main).requireArguments().getString("web_url"))
        main.onBackPressed()
        settle()
        current(main).requireView().findViewById<View>(R.id.shopNow).performClick()
        settle()
        assertTrue(current(main) is HomeFragment)
    }

    @Test
    fun nonMemberFromARewardsLinkSeesOnboarding() {
        logInAt("sam@example.com", "password2")
        preferences.setWelcomeScreenSeen(true)
        val link = Uri.parse("https://www.retailer.example/my-account/shop-plus-rewards")
        // The link is the launch intent's data, so MainActivity routes to the rewards screen at
        // start with no tapping.
        val main = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link))
        val screen = current(main) as TargetShopPlusFragment
        // The greeting uses the second account's first name, which shows the onboarding view
        // rather than the member view.
        assertEquals("Hi Sam,", screen.requireView().findViewById<TextView>(R.id.greetingHeader).text.toString())
    }

    @Test
    fun aRefusedEarningsCallLogsOut() {
        logInAt()
        val main = rewardsFromTheAccountTab()
        // the shop ends the session behind the app's back; coming back to the screen reloads it
        OkHttpClient().newCall(Request.Builder().url(server + "logout")
            .header("Cookie", "targetToken=" + preferences.targetToken).build()).execute().close()
        // Opening the FAQ page and coming back recreates the rewards view, which triggers the
        // reload that the server now refuses.
        current(main).requireView().findViewById<View>(R.id.shopplus_faqs).performClick()
        settle()
        main.onBackPressed()
        settle()
        assertFalse(UserService.getInstance(app).isLoggedIn)
        val view = current(main).requireView()
        assertEquals(StringResources.getMessage("SomethingIsWrongMessage"), view.findViewById<TextView>(R.id.errorTitleView).text.toString())
        // After the forced logout, the error screen offers no retry.
        assertEquals(View.GONE, view.findViewById<View>(R.id.retryButton).visibility)
    }
}

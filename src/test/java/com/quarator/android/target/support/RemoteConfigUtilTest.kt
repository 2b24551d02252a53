/*
 * Tests the values RemoteConfigUtil returns from Firebase Remote Config defaults. The first test
 * reads the defaults shipped with the app. The second installs a defaults set with no entries, so
 * each getter's own fallback shows. The config property fetches the singleton again on every
 * access.
 */
package com.quarator.android.target.support

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteConfigUtilTest : AppTest() {

    private val config get() = RemoteConfigUtil.getInstance()

    @Test
    fun valuesComeFromTheShippedDefaults() {
        // flags read without the test override: on in the defaults, and absent from them
        assertTrue(config.isNotificationsEnabled())
        assertFalse(config.isReviewPromptEnabled())
        // These numbers equal the fallbacks in missingValuesFallBack, so the shipped defaults
        // either hold the same values or lack these keys.
        assertEquals(listOf(4, 14, 5, 600), listOf(config.getMaxCategoriesOnHomepage(), config.getAppLastOpenedThresholdDays(),
            config.getOffersCardCount(), config.getSearchSuggestionWaitInterval()))
        // This getter is nullable and gives null here rather than a number.
        assertNull(config.getNoOfFutureDays())
        assertEquals("Recently viewed", config.getRecentlyViewedTitle())
        // Under these defaults the configured URL is the preferences' base URL with /basket
        // appended.
        assertEquals(preferences.baseUrl + "/basket", preferences.configuredUrl)
        // the JSON values
        val prompt = config.getReviewPromptParameters().content
        assertEquals(listOf("Enjoying the app?", "Would you rate us?", "Send feedback"),
            listOf(prompt.opinionContent.message, prompt.positiveFeedbackContent.message, prompt.negativeFeedbackContent.positiveButtonText))
        // The blocklist reads as an empty list, not null.
        assertEquals(emptyList<String>(), config.getPdpBlocklist())
    }

    @Test
    fun missingValuesFallBack() {
        // a defaults file without entries: nothing known yet
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.layout.toast_title)
        // The recent search terms count, not read in the first test, falls back to 5.
        assertEquals(listOf(4, 14, 5, 5, 600), listOf(config.getMaxCategoriesOnHomepage(), config.getAppLastOpenedThresholdDays(),
            config.getOffersCardCount(), config.getRecentSearchTermsCount(), config.getSearchSuggestionWaitInterval()))
        assertTrue(config.isPopularNowCategoriesEnabled() && config.isHomepageHeroCarouselsEnabled())
        // Notifications, which are on in the shipped defaults, read false once the key is absent,
        // while the two home-page flags fall back to true.
        assertFalse(config.isNotificationsEnabled())
        assertEquals("Find out more", config.getHomeShopPlusBannerMessage())
    }
}

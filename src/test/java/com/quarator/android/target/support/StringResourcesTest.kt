/*
 * Tests that StringResources.getMessage gives the built-in text until the shop's messages arrive,
 * then the shop's text for the keys it sends. StringResources is shared across the process. The
 * test therefore clears its parsed messages, its fetch-started flag and the messages stored in its
 * lazily held preferences by reflection before it starts.
 */
package com.quarator.android.target.support

import com.quarator.android.target.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class StringResourcesTest : AppTest() {

    @Test
    fun shopTextsReplaceTheBuiltInOnes() {
        // a new process: nothing stored, parsed or asked for yet (the object outlives the test's
        // app, so it keeps the preferences it found first)
        val fields = listOf("remoteMessages", "fetchStarted", "appPreferencesLazy")
            .map { StringResources::class.java.getDeclaredField(it).apply { isAccessible = true } }
        // A null receiver works because these are static fields.
        fields[0].set(null, null)
        fields[1].set(null, false)
        @Suppress("UNCHECKED_CAST")
        (fields[2].get(null) as Lazy<AppPreferences>).value.setAppMessages(null)

        // The first call still gives the built-in text. Only after settle() does the shop's text
        // replace it.
        assertEquals("Reviews", StringResources.getMessage("ProductScannerReviewsTitle"))
        settle()
        assertEquals("Customer reviews", StringResources.getMessage("ProductScannerReviewsTitle"))
        assertEquals("Recently viewed cleared", StringResources.getMessage("HomeSectionRecentViewedClearedMsg"))
        // keys the shop does not send keep their built-in text
        assertEquals("Store Finder", StringResources.getMessage("StoreFinderNavigationBarTitle"))
    }
}

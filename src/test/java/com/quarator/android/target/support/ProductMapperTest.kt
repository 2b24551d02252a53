/*
 * Checks which parts of a price string are set as superscript, by ProductMapper.formatPrice for
 * product prices and by AppUtils.formatSuperscript for the scanner. The raised helper keys each
 * span by its text and start offset and counts the spans per key. A count of 2 would therefore
 * show the same part raised twice.
 */
package com.quarator.android.target.support

import android.text.Spanned
import android.text.style.SuperscriptSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductMapperTest {

    /** The raised parts of a price, each with how many superscript spans cover it. */
    private fun raised(text: Spanned): Map<String, Int> =
        text.getSpans(0, text.length, SuperscriptSpan::class.java)
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() + "@" + text.getSpanStart(it) }
            .groupingBy { it }.eachCount()

    @Test
    fun priceRaisesEachDollarSignAndCentsOnce() {
        // In "$12.99" the $ is at offset 0 and the cents ".99" start at offset 3, after the two
        // dollar digits.
        assertEquals(mapOf("$@0" to 1, ".99@3" to 1), raised(ProductMapper.formatPrice("$12.99")))
        assertEquals(mapOf("$@0" to 1), raised(ProductMapper.formatPrice("$12")))
        // "$10.50 - " is nine characters long, so the upper $ is at 9 and its cents at 12.
        assertEquals(mapOf("$@0" to 1, ".50@3" to 1, "$@9" to 1, ".99@12" to 1),
            raised(ProductMapper.formatPrice("$10.50 - $20.99")))
        // a range whose lower price has no cents still raises the upper cents once
        assertEquals(mapOf("$@0" to 1, "$@6" to 1, ".99@9" to 1), raised(ProductMapper.formatPrice("$10 - $20.99")))
        // When only the lower price has cents, the upper price gets just its dollar sign raised.
        assertEquals(mapOf("$@0" to 1, ".50@3" to 1, "$@9" to 1), raised(ProductMapper.formatPrice("$10.50 - $20")))
    }

    @Test
    fun scannerPriceRaisesEveryDollarSignAndCents() {
        assertEquals(mapOf("$@0" to 1, ".50@3" to 1, "$@9" to 1, ".99@12" to 1),
            raised(AppUtils.formatSuperscript("$10.50 - $20.99")))
    }
}

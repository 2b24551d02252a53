/*
 * Tests the regular expressions in Patterns that classify URLs and typed or scanned text, each
 * applied through Patterns.matches. The check helper asserts that every accepted string matches
 * and no rejected string does. It uses the pattern's source as the failure message, so a failing
 * case names its regex. Filtering keeps the order, so a failure of the first assertion also shows
 * which accepted strings were missed.
 */
package com.quarator.android.target.support

import java.util.regex.Pattern
import org.junit.Assert.assertEquals
import org.junit.Test

class PatternsTest {

    /**
     * Base for the site URLs below. The patterns must also accept other hosts of the same domain,
     * http with a port, and any letter case.
     */
    private val web = "https://www.retailer.example"

    private fun check(pattern: Pattern, accepts: List<String>, rejects: List<String>) {
        assertEquals(pattern.pattern(), accepts, accepts.filter { Patterns.matches(it, pattern) })
        assertEquals(pattern.pattern(), emptyList<String>(), rejects.filter { Patterns.matches(it, pattern) })
    }

    @Test
    fun ownSiteOnly() {
        // Lookalike hosts that merely start with the domain, and site URLs carried in another
        // site's query, must be rejected. So the host has to be anchored at the start and end at a
        // path, port or query.
        check(Patterns.productDetails,
            listOf("$web/p/red-mug/12345678", "http://app.retailer.example:8080/p/mug/1?colour=red", "HTTPS://WWW.RETAILER.EXAMPLE/p/a/1"),
            listOf("https://www.other.example/p/mug/1", "https://www.retailer.example.evil.com/p/mug/1",
                "https://evil.example/?next=$web/p/mug/1", "$web/c/women/W100"))
        // The site root matches with or without a slash or query, but only for the exact domain.
        check(Patterns.PATTERN_SITE_HOST, listOf(web, "$web/", "$web?x=1"), listOf("https://www.retailer.examples/", "https://retailer.example.com"))
        // API hosts are bare host names, not URLs. The app host and its qa- variant match, the www
        // host does not.
        check(Patterns.API_HOST, listOf("app.retailer.example", "qa-api.retailer.example"), listOf("www.retailer.example", "app.retailer.example.com"))
    }

    @Test
    fun productListsAndBasketPages() {
        // Brand (/b/), category (/c/) and text search lists are native, but a search without a
        // text parameter is not.
        check(Patterns.nativeProductList, listOf("$web/b/nike", "$web/c/women/W100", "$web/search?text=mug"),
            listOf("$web/p/mug/1", "$web/search", "$web/catalogue"))
        // Only the basket page itself matches, not its checkout subpage and not a longer word that
        // starts with basket.
        check(Patterns.PATTERN_BASKET, listOf("$web/basket", "$web/basket/", "$web/basket?added=1"),
            listOf("$web/basket/checkout", "$web/basketball"))
        check(Patterns.PATTERN_BASKET_CHECKOUT, listOf("$web/basket/checkout", "$web/basket/checkout?step=2"), listOf("$web/basket"))
        // Checkout matches its subpaths, but not a longer word such as checkouts.
        check(Patterns.PATTERN_CHECKOUT, listOf("$web/checkout", "$web/checkout/thank-you"), listOf("$web/checkouts", "$web/basket"))
    }

    @Test
    fun accountOffersAndContentPages() {
        check(Patterns.PATTERN_LOGIN, listOf("$web/login", "$web/login?redirect=/my-account"), listOf("$web/login-help", "$web/logout"))
        check(Patterns.PATTERN_LOGOUT, listOf("$web/logout"), listOf("$web/login"))
        check(Patterns.shopPlusAccount, listOf("$web/my-account/shop-plus", "$web/my-account/shop-plus/"),
            listOf("$web/my-account/shop-plus/faq", "$web/my-account"))
        // offerList is the bare offers path and offerDetail is exactly one segment below it. Terms
        // pages belong to PATTERN_OFFER_TERMS instead.
        check(Patterns.offerList, listOf("$web/offers", "$web/offers/?x=1"), listOf("$web/offers/summer"))
        check(Patterns.offerDetail, listOf("$web/offers/summer", "$web/offers/summer/"), listOf("$web/offers", "$web/offers/summer/terms"))
        check(Patterns.PATTERN_OFFER_TERMS, listOf("$web/offer-summer-terms", "$web/offers/summer/terms"), listOf("$web/terms", "$web/offers"))
        check(Patterns.privacyPolicy, listOf("$web/privacy", "$web/corporate/privacy"), listOf("$web/privacy-faq"))
        check(Patterns.storeFinder, listOf("$web/store-finder", "$web/store-finder?q=3000"), listOf("$web/store-finders"))
        // Only the tel: scheme matches, not a host that begins with tel.
        check(Patterns.dial, listOf("tel:1300000000"), listOf("https://tel.example/"))
    }

    @Test
    fun scannedAndTypedText() {
        // FLYBUYS accepts only 13 digits, so one digit fewer or more, or a letter, fails.
        // FLYBUYS_BARCODE takes both 12 and 13 digits.
        check(Patterns.FLYBUYS, listOf("6008943000000"), listOf("600894300000", "60089430000001", "6008a43000000"))
        check(Patterns.FLYBUYS_BARCODE, listOf("600894300000", "6008943000000"), listOf("60089430000", "60089430000001"))
        // One and four digits pass; five digits, letters and the empty string fail.
        check(Patterns.POSTCODE, listOf("3", "3000"), listOf("30000", "Box Hill", "3000a", ""))
        // A URL needs an http or https scheme, a host, and no spaces.
        check(Patterns.URL_PATTERN, listOf("https://a.example/x?y", "http://a.example"), listOf("a.example/x", "https://", "https://a b"))
    }
}

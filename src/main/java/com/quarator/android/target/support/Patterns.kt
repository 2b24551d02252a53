/*
 * Precompiled, case-insensitive regular expressions that link-handling code tests text against
 * through the two matches helpers. Full-URL patterns start from SITE, so they accept http or
 * https, any subdomain and an optional port. Most also end with END, so a path segment cannot run
 * on into a longer one. Host patterns are anchored at both ends and expect a bare host name.
 */
package com.quarator.android.target.support

import java.util.regex.Pattern

/**
 * The URL and text patterns the link handlers match against. A pattern matches when it is found
 * anywhere in the text, so site patterns are anchored at the scheme and path patterns at a "/".
 * The site is https://www.retailer.example (web) and https://app.retailer.example (API), and any
 * other *.retailer.example host, as TargetUri accepts.
 */
object Patterns {

    // scheme and host of the retailer's own site, any port
    private const val SITE = "^https?://([a-z0-9-]+\\.)*retailer\\.example(:\\d+)?"
    // end of a path segment
    private const val END = "(/|\\?|#|$)"

    /**
     * With CASE_INSENSITIVE, hosts and paths match in any letter case; for example, /BASKET
     * matches as /basket does.
     */
    private fun compile(regex: String): Pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)

    // Host names (not URLs)
    @JvmField val API_HOST: Pattern = compile("^([a-z0-9-]+[.-])*(app|api)\\.retailer\\.example$")
    /**
     * Accepts the bare domain or any subdomain. A host that only ends with the domain's letters
     * fails, because every label before the domain must end in a dot.
     */
    @JvmField val WEB_HOST: Pattern = compile("^([a-z0-9-]+\\.)*retailer\\.example$")
    @JvmField val trackingUrlPattern: Pattern = compile("^([a-z0-9-]+\\.)*retailer\\.example$")
    /**
     * Unanchored, so any text containing the domain anywhere matches.
     */
    @JvmField val trackingFallbackPattern: Pattern = compile("retailer\\.example")

    // Own site, any page
    @JvmField val PATTERN_SITE_HOST: Pattern = compile("$SITE$END")
    /**
     * Any page of the own site. END lets the host be followed by /, ?, # or nothing, but not by
     * further letters.
     */
    @JvmField val ERROR_CHECK: Pattern = compile("$SITE$END")
    @JvmField val productList: Pattern = compile("$SITE$END")

    // Product pages and product lists
    @JvmField val productDetails: Pattern = compile("$SITE/p/[^?#]+")
    /**
     * Needs at least one character after /p/ before any query or fragment, so /p/ alone fails.
     */
    @JvmField val PRODUCT_VARIANT: Pattern = compile("$SITE/p/[^?#]+")
    /**
     * Brand, category or search pages. The query mark must follow search directly, so /search/
     * fails.
     */
    @JvmField val nativeProductList: Pattern = compile("$SITE/(b/[^?#]+|c/[^?#]+|search\\?)")
    /**
     * Not tied to the host, so it is found in any URL's path. /christmas has no end check, so
     * /christmas-gifts matches too.
     */
    @JvmField val PRODUCT_LIST: Pattern = compile("/(b|c|d|collection|look|inspiration)/|/search\\?|/christmas")
    /**
     * Finds the first /b/ segment, and the match stops at the next /, ? or #.
     */
    @JvmField val BRAND_PATTERN: Pattern = compile("/b/[^/?#]+")
    /**
     * A category path of one or more segments, where the optional group takes the leading ones.
     * For example, /c/women/dresses matches whole, and /c/women/ matches up to /c/women.
     */
    @JvmField val CATEGORY_PATTERN: Pattern = compile("/c/([^?#]+/)?[^/?#]+")

    // Basket and checkout
    @JvmField val BASKET: Pattern = compile("$SITE/basket$END")
    /**
     * Only the basket page itself, with an optional trailing slash. /basket/checkout fails here
     * but matches PATTERN_BASKET_CHECKOUT.
     */
    @JvmField val PATTERN_BASKET: Pattern = compile("$SITE/basket/?(\\?|#|$)")
    @JvmField val PATTERN_BASKET_CHECKOUT: Pattern = compile("$SITE/basket/checkout$END")
    /**
     * checkout must be the first path segment, so /basket/checkout does not match.
     */
    @JvmField val PATTERN_CHECKOUT: Pattern = compile("$SITE/checkout$END")
    /**
     * The first path segment decides. Because END accepts the following slash, any page under
     * these five sections matches, for example /my-account/orders.
     */
    @JvmField val NO_CACHE: Pattern = compile("$SITE/(basket|checkout|my-account|favourites|login)$END")

    // Account
    @JvmField val PATTERN_LOGIN: Pattern = compile("/login$END")
    /**
     * Found anywhere in the path of any host.
     */
    @JvmField val PATTERN_LOGOUT: Pattern = compile("/logout$END")
    /**
     * Any host, but my-account must be the first path segment.
     */
    @JvmField val TARGET_URL: Pattern = compile("^https?://[^/?#]+/my-account$END")
    @JvmField val PATTERN_CUSTOMER_INFO: Pattern = compile("$SITE/my-account$END")
    /**
     * Only the shop-plus page itself; a deeper page such as /my-account/shop-plus/x fails.
     */
    @JvmField val shopPlusAccount: Pattern = compile("$SITE/my-account/shop-plus/?(\\?|#|$)")
    @JvmField val PATTERN_FAVOURITES: Pattern = compile("$SITE/favourites$END")

    // Native screens
    @JvmField val PATTERN_APP_SCREEN: Pattern = compile("$SITE/app-screen/")
    /**
     * Only the offer list; /offers/abc is matched by offerDetail instead.
     */
    @JvmField val offerList: Pattern = compile("$SITE/offers/?(\\?|#|$)")
    /**
     * Exactly one segment after /offers, with an optional trailing slash; /offers/a/b fails both
     * this and offerList.
     */
    @JvmField val offerDetail: Pattern = compile("$SITE/offers/[^/?#]+/?(\\?|#|$)")
    @JvmField val storeFinder: Pattern = compile("$SITE/store-finder$END")
    @JvmField val storeFinderAlternate: Pattern = compile("$SITE/stores$END")
    @JvmField val priceCheck: Pattern = compile("$SITE/price-check$END")

    // Content, policy and terms pages
    @JvmField val PATTERN_CONTENT_PAGE: Pattern = compile("$SITE/(help|content)/")
    /**
     * privacy may end any path, for example /help/privacy or /privacy?x=1.
     */
    @JvmField val privacyPolicy: Pattern = compile("$SITE/([^?#]*/)?privacy$END")
    @JvmField val PATTERN_CONDITIONS_OF_USE: Pattern = compile("$SITE/([^?#]*/)?conditions-of-use$END")
    /**
     * offer or offers, then a dash or slash, then anything up to terms before a query; for
     * example, /offer-weekly-terms matches.
     */
    @JvmField val termsAndConditions: Pattern = compile("$SITE/offers?[-/][^?#]*terms")
    @JvmField val PATTERN_OFFER_TERMS: Pattern = compile("/offers?[-/][^?#]*terms")
    /**
     * The broadest of the three terms patterns: any path containing terms, for example
     * /help/terms-of-sale.
     */
    @JvmField val PATTERN_TERMS: Pattern = compile("/[^?#]*terms")

    // Other links and text
    @JvmField val dial: Pattern = compile("^tel:")
    /**
     * An http or https address with a host and no whitespace anywhere, so text with a space after
     * the URL fails.
     */
    @JvmField val URL_PATTERN: Pattern = compile("^https?://[^\\s/?#]+\\S*$")
    // a scanned flybuys card barcode (EAN-13)
    @JvmField val FLYBUYS: Pattern = compile("^\\d{13}$")
    /**
     * Exactly 13 digits and nothing else.
     */
    @JvmField val BARCODE: Pattern = compile("^\\d{13}$")
    // what an EAN-13 barcode image can be drawn from
    @JvmField val FLYBUYS_BARCODE: Pattern = compile("^\\d{12,13}$")
    // all or the start of a postcode
    @JvmField val POSTCODE: Pattern = compile("^\\d{1,4}$")
    // the "$" and the cents of a price
    @JvmField val SuperscriptPattern: Pattern = compile("\\$|\\.\\d+")

    @JvmStatic
    fun matches(text: String?, pattern: Pattern): Boolean = text != null && pattern.matcher(text).find()

    /**
     * Tests the WebUrl's string form, so it matches exactly as the String overload does.
     */
    @JvmStatic
    fun matches(url: WebUrl, pattern: Pattern): Boolean = matches(url.toString(), pattern)
}

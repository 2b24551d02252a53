/*
 * Holds stateless helpers in a companion object that also serves as a Koin access point for other
 * classes. The helpers cover parsing cookie and comma-separated strings, taking apart URLs,
 * opening links in a Custom Tabs browser or another viewer, building a product barcode with a Luhn
 * check digit from a SKU, and reading the screen width.
 */
package com.quarator.android.target.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
import androidx.core.content.ContextCompat.getColor
import com.quarator.android.target.R
import org.koin.core.KoinComponent

class ShopUtils {

    companion object UrlHelper : KoinComponent {

        /**
         * Maps "a=1; b=2" to {a=1, b=2}. With a repeated name the later value wins. A value
         * holding "=" keeps only the text before its second "=". A piece with no "=" (for example
         * an empty header) throws IndexOutOfBoundsException.
         */
        fun parseCookies(cookieHeader: String): Map<String, String> = cookieHeader
            .splitToSequence(";")
            .map { it.trim() }
            .map { it.split("=") }
            .map { it[0] to it[1] }
            .toMap()

        /**
         * Maps "a, b ,c" to ["a", "b", "c"]. An empty text gives a list with one empty string.
         */
        fun splitCommaSeparated(text: String): List<String> = text.split(",").map { it.trim() }

        /**
         * A URL with no "/" is returned whole, and one ending in "/" gives "".
         */
        fun lastPathSegment(url: String): String = url.substringAfterLast("/")

        /**
         * The code a product page URL ends in, without its query or fragment.
         */
        fun getVariantCode(url: String): String = lastPathSegment(url.substringBefore("?").substringBefore("#"))

        /**
         * Returns null for a null list. For ["a","b","c"] and limit = 2 the result is "a, b".
         */
        fun joinStrings(list: List<String>?, limit: Int) = list?.take(limit)?.joinToString()

        /**
         * The result keeps the sorted insertion order, so it iterates from largest value down. The
         * sort is stable, so equal values keep their original relative order.
         */
        fun sortByValueDescending(map: Map<String, Int>): Map<String, Int> {
            return map.toList().sortedByDescending {
                (_, value) -> value
            }.toMap()
        }

        fun openUrl(context: Context, url: String) {
            val parsed = Uri.parse(url)
            // The check is case-sensitive, so ".PDF" paths count as ordinary pages.
            val pdf = parsed.path?.endsWith(".pdf") ?: false

            val packages = findCustomTabsBrowsers(context)
            val customTabsIntent = CustomTabsIntent.Builder().apply {
                setToolbarColor(getColor(context, R.color.errorColor))
                addDefaultShareMenuItem()
            }.build()

            // PDFs, or no Custom Tabs browser: some app must be able to view the URL
            if (pdf || packages.isEmpty()) {
                // Without this check, launching an intent that no app can handle would throw.
                if (Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.packageManager) == null) {
                    Toast.makeText(context, "No application available", Toast.LENGTH_LONG).show()
                    return
                }

                // Clearing the package lets the system choose any app able to view the URL, for
                // example a PDF viewer.
                customTabsIntent.intent.setPackage(null)
            } else {
                // Uses the first Custom Tabs browser in the order the package manager listed them.
                customTabsIntent.intent.setPackage(packages[0].activityInfo.packageName)
            }

            customTabsIntent.launchUrl(context, Uri.parse(url))
        }

        /**
         * Lists every browsable http VIEW handler whose package also exports a Custom Tabs
         * service, in package-manager order. The list is empty when none qualifies.
         */
        private fun findCustomTabsBrowsers(context: Context): ArrayList<ResolveInfo> {

            val packageManager = context.packageManager

            // Get default VIEW intent handler.
            val activityIntent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null))

            // Get all apps that can handle VIEW intents.
            val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs = ArrayList<ResolveInfo>()

            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                    .setAction(ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(info.activityInfo.packageName)
                // A non-null result means the package declares a service for the Custom Tabs
                // connection action.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info)
                }
            }
            return packagesSupportingCustomTabs
        }

        /**
         * For the code "123456789": "6008941234567890" sums to 67, and 67 * 9 % 10 = 3, giving
         * "6008941234567893". Null when the SKU holds no code.
         */
        fun buildBarcode(sku: String?): String? {
            val prefix = "600894"
            val barcode = "$prefix${extractCode(sku) ?: return null}"

            // check digit derived from the digit sum of the code with a trailing zero
            val checksumDigit = weightDigit(luhnChecksum(barcode + "0"))
            return "$barcode$checksumDigit"
        }

        /**
         * Takes characters 3 to 11 of the SKU: "ABC123456789XYZ" gives "123456789". SKUs shorter
         * than 12 characters give null.
         */
        private fun extractCode(sku: String?): String? = if (sku.isNullOrBlank()) {
            null
        } else if (sku.length >= 12) {
            sku.substring(3, 12)
        } else {
            // not sure when or if this will happen
            null
        }

        /**
         * Walking from the right, every second digit is doubled, and 9 is subtracted when the
         * result exceeds 9. Any non-digit character throws NumberFormatException.
         */
        private fun luhnChecksum(code: String): Int {
            var oddEven = 0
            var digitSum = 0

            for (n in code.length - 1 downTo 0) {
                var digit = Integer.parseInt(code[n].toString())
                if (oddEven != 0) {
                    digit *= 2
                    if (digit > 9) digit -= 9
                }
                oddEven = oddEven xor 1
                digitSum += digit
            }
            return digitSum
        }

        /**
         * This gives the digit that brings the sum up to a multiple of 10: a sum of 70 gives 630 %
         * 10 = 0.
         */
        private fun weightDigit(digitSum: Int): Int = digitSum * 9 % 10

        /**
         * A null activity gives 0. A missing display leaves the metrics unfilled, so 0 is returned
         * as well.
         */
        fun getScreenWidth(activity: Activity?): Int {
            val metrics = DisplayMetrics()
            return activity?.let {
                it.windowManager.defaultDisplay?.getMetrics(metrics)
                metrics.widthPixels
            } ?: 0
        }
    }
}

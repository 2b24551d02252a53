/*
 * Companion helpers that turn shop data into display values. formatPrice marks currency signs and
 * decimals as superscript spans. The URL helpers pull product codes, brand initials and filter
 * query strings out of page URLs. The map* functions convert suggestion, recent and recommended
 * product responses into ProductViewData lists. findCategoryName parses the cached category JSON
 * again on every call.
 */
package com.quarator.android.target.support

import android.text.Spannable
import android.text.SpannableString
import com.quarator.android.target.domain.Category
import com.quarator.android.target.domain.PopularSuggestionItem
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.domain.RecentProduct
import com.quarator.android.target.domain.RecommendedProduct
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ProductMapper {
    companion object {
        /**
         * For "$12.99" the "$" at 0..1 and ".99" at 3..6 are superscripted. For "$10.00 - $20.00"
         * the second "$" and ".00" are marked too.
         */
        fun formatPrice(price: String): SpannableString {
            val spannableString = SpannableString(price)
            spannableString.setSpan(
                SuperscriptShiftSpan(0.5f),
                price.indexOf("$"),
                price.indexOf("$") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (spannableString.contains(".")) {
                // The span covers the point and the two characters after it, so cents such as
                // ".99" are raised together.
                spannableString.setSpan(
                    SuperscriptShiftSpan(0.5f),
                    price.indexOf("."),
                    price.indexOf(".") + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }
            if (price.contains("-")) {
                spannableString.setSpan(
                    SuperscriptShiftSpan(0.5f),
                    price.lastIndexOf("$"),
                    price.lastIndexOf("$") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The second decimal is styled only when the text after "-" holds a point and the
                // last point is not the first. This stops a range whose low end has no decimals
                // from restyling the same point.
                if (spannableString.subSequence(
                        price.indexOf("-"),
                        price.lastIndex
                    ).toString().contains(".") && price.lastIndexOf(".") != price.indexOf(".")
                ) {
                    spannableString.setSpan(
                        SuperscriptShiftSpan(0.5f),
                        price.lastIndexOf("."),
                        price.lastIndexOf(".") + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }


            }
            return spannableString
        }

        /**
         * Gives everything after the last "/", or the whole string when there is none. For
         * example, "a/b/c" gives "c".
         */
        fun extractLastSegment(url: String): String {
            return url.substringAfterLast("/")
        }

        fun extractTrailingSegment(url: String): String {
            return url.substringAfterLast("/")
        }

        /**
         * The product code a product page URL ends in, e.g. ".../p/red-mug/12345678?x=1" gives
         * "12345678".
         */
        fun fromUrl(url: String): String {
            return ShopUtils.getVariantCode(url)
        }

        fun findCategoryName(code: String): String? {

            // The Moshi instance comes from ShopUtils' Koin container.
            val moshi: Moshi = ShopUtils.getKoin().get()
            val type = Types.newParameterizedType(List::class.java, Category::class.java)
            val jsonAdapter = moshi.adapter<List<Category>>(type)
            // The category JSON is read from CategoryDataStore and parsed on each call, with no
            // caching here.
            val categoryList = jsonAdapter.fromJson(CategoryDataStore.getInstance().categoryData)
            // Returns null when parsing yields null or no category's id equals the code. When
            // several categories match, the first one wins.
            return categoryList?.find { it.id == code }?.displayName
        }

        fun formatBrandName(url: String): String {
            // Takes the segment after the last "/" from the part before "?utm_term" and uppercases
            // it. For example, ".../brand/nike?utm_term=x" gives "NIKE".
            val brandName = url.substringBefore("?utm_term").substringAfterLast("/").uppercase()
            // A segment starting with A-Z, such as "NIKE", gives just "N". Any other start, such
            // as "3M", returns the whole segment.
            return if (brandName.matches(Regex("^[A-Z].*$"))) {
                brandName.take(1)
            } else {
                brandName
            }
        }

        // Returns the query string, adding the brand or category from the path when it is missing
        fun appendFilterParam(url: String): String {
            var formattedUrl = url
            // params keeps the leading "?", so the result always begins with the query separator.
            val params = formattedUrl.substring(formattedUrl.indexOf("?"), formattedUrl.length)
            // The brand check runs first, so a URL matching both patterns only gets a brand
            // appended. For example, ".../nike?sort=x" matching BRAND_PATTERN gives
            // "?sort=x&brand=nike".
            if (Patterns.matches(
                    formattedUrl,
                    Patterns.BRAND_PATTERN
                ) && !params.contains("brand")
            ) {
                val brand = formattedUrl
                    .substringAfterLast("/")
                    .substringBefore("?")
                formattedUrl = "$params&brand=$brand"
            } else if (Patterns.matches(
                    formattedUrl,
                    Patterns.CATEGORY_PATTERN
                ) && !params.contains("category")
            ) {
                val category = formattedUrl
                    .substringAfterLast("/")
                    .substringBefore("?")
                formattedUrl = "$params&category=$category"
            }else{
                // When neither pattern applies, or the filter is already present, the query string
                // is returned unchanged.
                formattedUrl = params
            }
            return formattedUrl
        }

        fun mapPopularSuggestions(list: List<PopularSuggestionItem?>?, webEndpoint: String): ArrayList<ProductViewData> {
            val products = ArrayList<ProductViewData>()
            // A null list or null items are skipped, so the result may be empty but is never null.
            list?.filterNotNull()?.forEach {
                // The first hero image's standard URL fills both image slots. The relative item
                // URL is prefixed with webEndpoint.
                products.add(ProductViewData(
                        null,
                        null,
                        null,
                        null,
                        null,
                        it.price,
                        it.wasPrice,
                        false,
                        it.heroImage?.get(0)?.standard,
                        it.heroImage?.get(0)?.standard,
                        it.name,
                        0f,
                        0,
                        webEndpoint + it.url,
                        null
                ))
            }
            return products
        }

        fun mapRecentProducts(recentProducts: List<String>, recentProductsResponse: List<RecentProduct>): ArrayList<ProductViewData> {
            val list = arrayListOf<ProductViewData>()
            recentProducts.forEach { productName ->
                val product = recentProductsResponse.firstOrNull { it.url?.contains(productName) ?: false }
                // Names without a match or with an invalid product are silently dropped.
                if (product?.isValid() == true) {
                    list.add(ProductViewData(
                            name = product.name,
                            baseProductCode = product.baseProductCode,
                            price = product.displayPrice(),
                            imageUrl = product.image(),
                            wasPrice = product.displayWasPrice(),
                            url = product.url
                    ))
                }
            }
            // Output follows the order of recentProducts. distinct keeps the first of any equal
            // ProductViewData, such as when two names match the same product.
            return ArrayList(list.distinct())
        }

        fun mapRecommendedProducts(list: List<RecommendedProduct?>?): ArrayList<ProductViewData> {
            val products = arrayListOf<ProductViewData>()
            // Nulls are filtered out. imageUrl fills both image slots, and the url is used as
            // given, unlike mapPopularSuggestions.
            list?.filterNotNull()?.forEach {
                products.add(ProductViewData(
                        it.rating(),
                        it.brand,
                        null,
                        it.productCode,
                        null,
                        it.price,
                        it.wasPrice,
                        false,
                        it.imageUrl,
                        it.imageUrl,
                        it.name,
                        0f,
                        0,
                        it.url,
                        null
                ))
            }
            return products
        }

    }
}

/*
 * Wraps Firebase Remote Config reads behind one shared instance. Each method looks up one
 * FeatureFlag key and turns the remote value into a Boolean, Int, String, list, map or
 * ReviewPromptParams. Most boolean flags go through isEnabled, which reports true under test. A
 * few read Firebase directly, or use isEnabledOrTrue, which treats a blank value as enabled.
 * Numeric getters parse the remote string and fall back to a fixed default when it is not an
 * integer, and the JSON getters decode with a lenient Moshi instance taken from Koin through
 * ShopUtils.
 */
package com.quarator.android.target.support

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.app.FeatureFlag
import com.quarator.android.target.domain.ReviewPromptParams
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.apache.commons.lang3.StringUtils

class RemoteConfigUtil {
    companion object {
        /**
         * Created on the first getInstance call and reused after that. The class holds no other
         * state, so every caller reads the same Firebase values.
         */
        private var instance:RemoteConfigUtil? = null

        @JvmStatic
        fun getInstance(): RemoteConfigUtil {
            if (instance == null) {
                instance = RemoteConfigUtil()
            }
            return instance as RemoteConfigUtil
        }
    }

    private fun  isEnabled(feature: FeatureFlag): Boolean {
        // Under test every flag routed through here is on, and Firebase is not read.
        if (AppUtils.isRunningUnderTest()) {
            return true
        } else {
            return FirebaseRemoteConfig.getInstance().getBoolean(feature.key)
        }
    }

    // Falls back to true when the remote value is missing
    private fun isEnabledOrTrue(feature: FeatureFlag): Boolean {
        val value = FirebaseRemoteConfig.getInstance().getString(feature.key)
        // String.toBoolean is true only for "true" in any letter case, so a remote "1" or "yes"
        // counts as disabled, while an empty or whitespace-only value counts as enabled. There is
        // no test bypass here.
        return if (StringUtils.isNotBlank(value)) value.toBoolean() else true
    }

    fun isRewardsMyAccountEnabled(): Boolean {
        return isEnabled(FeatureFlag.REWARDS_MYACCOUNT_ENABLED)
    }

    fun isFavouriteButtonEnabled(): Boolean {
        return isEnabled(FeatureFlag.FAVOURITE_BUTTON_ENABLED)
    }

    fun isFavouriteShareButtonsPdpEnabled(): Boolean {
        return isEnabled(FeatureFlag.FAVOURITE_SHARE_BUTTONS_ENABLED_FOR_PDP)
    }

    fun isFavouriteSyncEnabled(): Boolean {
        return isEnabled(FeatureFlag.FAVOURITE_SYNC_ENABLED)
    }

    fun isNativeProductListEnabled(): Boolean {
        return isEnabled(FeatureFlag.NATIVE_PRODUCT_LIST_ENABLED)
    }

    fun isNotificationsEnabled(): Boolean {
        // Reads Firebase directly, so unlike isEnabled it is not forced on under test.
        return FirebaseRemoteConfig.getInstance().getBoolean(FeatureFlag.NOTIFICTIONS_ENABLED.key)
    }

    fun isOffersEnabled(): Boolean {
        // Gives the same result as isEnabled, written out inline.
        return if (AppUtils.isRunningUnderTest()) {
            true
        } else {
            FirebaseRemoteConfig.getInstance().getBoolean(FeatureFlag.OFFERS_ENABLED.key)
        }
    }

    fun isImageCarouselPlpEnabled(): Boolean {
        return isEnabled(FeatureFlag.IMAGE_CAROUSEL_PLP_ENABLED)
    }

    fun isPopularNowCategoriesEnabled(): Boolean {
        return isEnabledOrTrue(FeatureFlag.POPULAR_NOW_CATEGORIES_ENABLED)
    }

    fun isProductScannerEnabled(): Boolean {
        return isEnabled(FeatureFlag.PRODUCT_SCANNER_ENABLED)
    }

    fun isProductScannerReviewsEnabled(): Boolean {
        return isEnabled(FeatureFlag.PRODUCT_SCANNER_REVIEWS_ENABLED)
    }

    fun isRecentOrderStatusEnabled(): Boolean {
        return isEnabled(FeatureFlag.RECENT_ORDER_STATUS_ENABLED)
    }

    fun isRecentSearchEnabled(): Boolean {
        return isEnabled(FeatureFlag.RECENT_SEARCH_ENABLED)
    }

    fun isRecentlyViewedEnabled(): Boolean {
        return isEnabled(FeatureFlag.RECENTLY_VIEWED_ENABLED)
    }

    fun isRecommendationsOnHomeEnabled(): Boolean {
        return isEnabled(FeatureFlag.RECOMMENDATIONS_ON_HOME_ENABLED)
    }

    fun isRecommendationsOnScannerEnabled(): Boolean {
        return isEnabled(FeatureFlag.RECOMMENDATIONS_ON_SCANNER_ENABLED)
    }

    fun isReviewPromptEnabled(): Boolean {
        // Like isNotificationsEnabled, this has no test bypass.
        return FirebaseRemoteConfig.getInstance().getBoolean(FeatureFlag.REVIEW_PROMPT_ENABLED.key)
    }

    fun isSearchPagePopularProductsEnabled(): Boolean {
        return isEnabled(FeatureFlag.SEARCH_PAGE_POPULAR_PRODUCTS_ENABLED)
    }

    fun isSearchPageSuggestedTermEnabled(): Boolean {
        return isEnabled(FeatureFlag.SEARCH_PAGE_SUGGESTED_TERM_ENABLED)
    }

    fun isProductScannerButtonEnabled(): Boolean {
        return isEnabled(FeatureFlag.PRODUCT_SCANNER_BUTTON_ENABLED)
    }

    fun isShopPlusBannerHomeEnabled(): Boolean {
        return isEnabled(FeatureFlag.SHOPPLUS_BANNER_HOME_ENABLED)
    }

    fun isSupportEmailEnabled(): Boolean {
        return isEnabled(FeatureFlag.SUPPORT_EMAIL_ENABLED)
    }

    fun getRecentlyViewedTitle(): String {
        return FirebaseRemoteConfig.getInstance().getString(FeatureFlag.RECENTLY_VIEWED_TITLE.key)
    }

    fun getCategoryData(): String {
        return FirebaseRemoteConfig.getInstance().getString(FeatureFlag.CATEGORY_DATA.key)
    }

    fun getAppLastOpenedThresholdDays(): Int {
        return try {
            // toInt throws NumberFormatException for a blank value or anything that is not a plain
            // whole number, such as "14.0" or " 14", and each of these yields the default 14.
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.APP_LAST_OPENED_THRESHOLD_DAYS.key).toInt()
        } catch (e: NumberFormatException) {
            14
        }
    }

    fun getBasketUrlSuffix(): String {
        return FirebaseRemoteConfig.getInstance().getString(FeatureFlag.BASKET_URL_SUFFIX.key)
    }

    fun getHeaderImageUrl(): String {
        return FirebaseRemoteConfig.getInstance().getString(FeatureFlag.HEADER_IMAGE_URL.key)
    }

    fun getMaxCategoriesOnHomepage(): Int {
        return try {
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.MAX_CATEGORIES_ON_HOMEPAGE.key).toInt()
        } catch (e: NumberFormatException) {
            4
        }

    }

    fun getNoOfFutureDays(): Int? {
        return try {
            // Unlike the other numeric getters, an unparsable value gives null, so the fallback is
            // left to the caller.
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.NO_OF_FUTURE_DAYS.key).toInt()
        } catch (e: NumberFormatException) {
           null
        }

    }

    fun getOffersCardCount(): Int {
        return try {
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.OFFERS_CARD_COUNT.key).toInt()
        } catch (e: NumberFormatException) {
            5
        }

    }

    fun getPdpBlocklist(): List<String> {
        val data = FirebaseRemoteConfig.getInstance().getString(FeatureFlag.PDP_BLOCKLIST.key)
        val moshi: Moshi = ShopUtils.getKoin().get()
        val adapter = moshi.adapter(List::class.java)!!.lenient()
        // A JSON array such as ["a","b"] becomes that list, and a JSON null becomes an empty list.
        // The cast does not check that the elements are strings, and malformed JSON is not caught
        // here.
        return adapter.fromJson(data) as List<String>? ?: emptyList()
    }

    fun getRecentSearchTermsCount(): Int {
        return try {
            // RecentSearchUtil uses this as the most terms it keeps. The default is 5.
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.RECENT_SEARCH_TERMS_COUNT.key).toInt()
        } catch (e: NumberFormatException) {
            5
        }

    }

    fun getReviewPromptParameters(): ReviewPromptParams {
        val config = FirebaseRemoteConfig.getInstance().getString(FeatureFlag.REVIEW_PROMPT_PARAMETERS.key)
        val moshi: Moshi = ShopUtils.getKoin().get()
        val adapter: JsonAdapter<ReviewPromptParams> = moshi.adapter(ReviewPromptParams::class.java)!!.lenient()
        // A JSON null makes !! throw NullPointerException, and parse errors propagate, so callers
        // such as ReviewPromptHelper get an exception rather than a default.
        return adapter.fromJson(config)!!
    }

    fun getSearchSuggestionWaitInterval(): Int {
        return try {
            FirebaseRemoteConfig.getInstance().getString(FeatureFlag.SEARCH_SUGGESTION_WAIT_INTERVAL.key).toInt()
        } catch (e: NumberFormatException) {
            // The default of 600 applies when the value is not an integer.
            600
        }

    }

    fun getScannerString(key: String): String {
        // Under test this returns an empty string without touching Firebase or Koin.
        return if (AppUtils.isRunningUnderTest()) {
            ""
        } else {
            val config = FirebaseRemoteConfig.getInstance().getString(FeatureFlag.SCANNER_STRINGS.key)
            val moshi: Moshi = ShopUtils.getKoin().get()
            val adapter = moshi.adapter(Map::class.java)!!.lenient()
            // The remote value is a JSON object of string pairs. A JSON null gives an empty map,
            // and a key that is absent gives an empty string.
            val stringMap : Map<String, String> = adapter.fromJson(config) as Map<String, String>? ?: emptyMap()
            stringMap.get(key) ?: ""
        }
    }

    fun getHeaderLogo(): String {
        return FirebaseRemoteConfig.getInstance().getString(FeatureFlag.HEADER_TARGET_LOGO.key)
    }

    fun getHomeShopPlusBannerMessage(): String {
        val message = FirebaseRemoteConfig.getInstance().getString(FeatureFlag.HOME_SHOPPLUS_BANNER_MESSAGE.key)
        // Only an empty remote value falls back to the built-in text. A whitespace-only value is
        // returned as it is, because only the length is checked.
        return if (message.length > 0) message else "Find out more"
    }

    fun getHomeShopPlusBannerTitle(): String {
        val title = FirebaseRemoteConfig.getInstance().getString(FeatureFlag.HOME_SHOPPLUS_BANNER_TITLE.key)
        return if (title.length > 0) title else "Earn a reward with your next online shop with Acme Plus"
    }

    fun isBackgroundDataSyncEnabled(): Boolean {
        return isEnabled(FeatureFlag.BACKGROUND_DATA_SYNC_ENABLED)
    }

    fun isFacebookMessengerChatEnabled(): Boolean {
        return isEnabled(FeatureFlag.FACEBOOK_MESSENGER_CHAT_ENABLED)
    }

    fun isHomepageHeroCarouselsEnabled(): Boolean {
        // Enabled unless the remote value is set to something other than "true", in any letter
        // case.
        return isEnabledOrTrue(FeatureFlag.HOMEPAGE_HERO_CAROUSALS_ENABLED)
    }

    fun isHomepageOfferBannerEnabled(): Boolean {
        return isEnabledOrTrue(FeatureFlag.HOMEPAGE_OFFER_BANNER_ENABLED)
    }

    fun isMyAccountFlybuysEnabled(): Boolean {
        return isEnabled(FeatureFlag.MYACCOUNT_FLYBUYS_ENABLED)
    }

    fun isMyAccountReturnsEnabled(): Boolean {
        return isEnabled(FeatureFlag.MYACCOUNT_RETURNS_ENABLED)
    }

    fun isSkipBasketRefreshEnabled(): Boolean {
        return isEnabled(FeatureFlag.SKIP_BASKET_REFRESH_ENABLED)
    }
}

/*
 * Names the app's flags and settings, each constant wrapping one fixed string key exposed through
 * getKey. Keys mostly echo the constant name in lowercase, but several differ:
 * NOTIFICTIONS_ENABLED, for example, carries message_center_enabled, so name() and getKey() give
 * different strings. Not every key is a switch; some end in _count, _text, _days or _interval.
 */
package com.quarator.android.target.app;

public enum FeatureFlag {
    /**
     * Renaming a constant leaves its key unchanged, while editing a key string changes what getKey
     * reports.
     */
    OFFERS_ENABLED("offers_enabled"),
    OFFERS_POSITION_UP_ENABLED("offers_position_up"),
    OFFERS_CARD_COUNT("offers_card_count"),
    NATIVE_PRODUCT_LIST_ENABLED("native_product_list_enabled"),
    CATEGORY_DATA("category_data"),

    RECENTLY_VIEWED_TITLE("recently_viewed_title"),
    RECENTLY_VIEWED_ENABLED("recently_viewed_enabled"),
    SEARCH_SUGGESTIONS_ENABLED("search_suggestions_enabled"),
    RECOMMENDATIONS_ON_HOME_ENABLED("recommendations_on_home_enabled"),
    /**
     * The key spells productscanner as one word, unlike product_scanner_enabled on
     * PRODUCT_SCANNER_ENABLED.
     */
    RECOMMENDATIONS_ON_SCANNER_ENABLED("recommendations_productscanner_enabled"),
    IMAGE_CAROUSEL_PLP_ENABLED("image_carousel_plp_enabled"),

    PRODUCT_SCANNER_ENABLED("product_scanner_enabled"),
    PRODUCT_SCANNER_REVIEWS_ENABLED("product_scanner_reviews_enabled"),

    SKIP_BASKET_REFRESH_ENABLED("skip_basket_refresh_enabled"),
    FAVOURITE_BUTTON_ENABLED("favourite_button_enabled"),
    FAVOURITE_SYNC_ENABLED("favourite_sync_enabled"),
    FAVOURITE_SHARE_BUTTONS_ENABLED_FOR_PDP("favourite_share_button_in_pdp_enabled"),
    FACEBOOK_MESSENGER_CHAT_ENABLED("facebook_messenger_chat_enabled"),

    SUPPORT_EMAIL_ENABLED("support_email_enabled"),
    BACKGROUND_DATA_SYNC_ENABLED("background_data_sync_enabled"),
    MYACCOUNT_FLYBUYS_ENABLED("my_account_flybuys_enabled"),
    MYACCOUNT_RETURNS_ENABLED("my_account_returns_enabled"),
    RECENT_ORDER_STATUS_ENABLED("recent_order_status_enabled"),
    REWARDS_MYACCOUNT_ENABLED("rewards_myaccount_enabled"),
    STAMPS_HOME_ENABLED("stamps_home_enabled"),
    SHOPPLUS_BANNER_HOME_ENABLED("shopplus_banner_home_enabled"),
    POPULAR_NOW_CATEGORIES_ENABLED("popular_now_categories_enabled"),
    MAX_CATEGORIES_ON_HOMEPAGE("max_categories_on_homepage"),
    HOMEPAGE_HERO_CAROUSALS_ENABLED("homepage_hero_carousals_enabled"),
    HOMEPAGE_OFFER_BANNER_ENABLED("homepage_offer_banner_enabled"),

    WELCOME_SCREEN_LOCATION_TITLE("welcome_screen_location_title_text"),
    WELCOME_SCREEN_LOCATION_SUBTITLE("welcome_screen_location_subtitle_text"),
    WELCOME_SCREEN_LOCATION_BENEFITS("welcome_screen_location_benefits_text"),
    WELCOME_SCREEN_LOCATION_AGREE_BUTTON_TEXT("welcome_screen_location_agree_button_text"),
    WELCOME_SCREEN_LOCATION_DISAGREE_BUTTON_TEXT("welcome_screen_location_disagree_button_text"),
    BASKET_URL_SUFFIX("basket_url_suffix"),

    REVIEW_PROMPT_ENABLED("review_prompt_enabled"),
    REVIEW_PROMPT_PARAMETERS("review_prompt_parameters"),

    PDP_BLOCKLIST("pdp_blocklist"),
    SCANNER_STRINGS("strings_product_scanner"),

    HEADER_IMAGE_URL("home_dynamic_header_image"),
    HOME_SHOPPLUS_BANNER_TITLE("home_shop_plus_banner_title"),
    HOME_SHOPPLUS_BANNER_MESSAGE("home_shop_plus_banner_message"),
    HEADER_TARGET_LOGO("header_target_logo"),

    APP_LAST_OPENED_THRESHOLD_DAYS("app_last_opened_threshold_days"),
    NO_OF_FUTURE_DAYS("no_of_future_days"),

    /**
     * The key starts with enable_ rather than ending in _enabled, as does enable_recent_search on
     * RECENT_SEARCH_ENABLED.
     */
    PRODUCT_SCANNER_BUTTON_ENABLED("enable_product_scanner_button_search_page"),
    RECENT_SEARCH_ENABLED("enable_recent_search"),
    RECENT_SEARCH_TERMS_COUNT("recent_search_terms_count"),
    SEARCH_PAGE_POPULAR_PRODUCTS_ENABLED("search_page_popular_products_enabled"),
    SEARCH_PAGE_SUGGESTED_TERM_ENABLED("search_page_suggested_term_enabled"),
    SEARCH_SUGGESTION_WAIT_INTERVAL("search_suggestion_wait_interval"),

    /**
     * The key message_center_enabled does not follow the constant name; the semicolon ends the
     * constant list.
     */
    NOTIFICTIONS_ENABLED("message_center_enabled");

    /**
     * Set once by the constructor and never changed.
     */
    private final String key;

    FeatureFlag(String key) {
        this.key = key;
    }

    /**
     * Returns the key, e.g. OFFERS_CARD_COUNT gives offers_card_count.
     */
    public final String getKey() { return key; }
}

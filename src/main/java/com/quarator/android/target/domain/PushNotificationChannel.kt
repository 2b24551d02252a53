/*
 * Each push channel carries three strings: a tag name, a user property key that is the tag name
 * with "push_" in front, and a message key. For example, SALE_OFFERS has tag sale_offers, property
 * push_sale_offers and key NotificationCategorySaleOffers. The tag of TARGET_SHOP_PLUS is
 * shop_plus, not its enum name.
 */
package com.quarator.android.target.domain

enum class PushNotificationChannel(val tagName: String, val userPropertyKey: String, val messageKey: String) {
    PRODUCT_RANGE_LAUNCH("product_range_launch", "push_product_range_launch", "NotificationCategoryProductRangeLaunch"),
    SALE_OFFERS("sale_offers", "push_sale_offers", "NotificationCategorySaleOffers"),
    NEW_APP_FEATURES("new_app_features", "push_new_app_features", "NotificationCategoryNewAppFeatures"),
    IN_STORE_ASSISTANCE("in_store_assistance", "push_in_store_assistance", "NotificationCategoryInStoreAssistance"),
    UPDATE_ON_MY_ORDER("update_on_my_order", "push_update_on_my_order", "NotificationCategoryUpdateOnMyOrder"),
    TARGET_SHOP_PLUS("shop_plus", "push_shop_plus", "NotificationCategoryTargetShopPlus")
}

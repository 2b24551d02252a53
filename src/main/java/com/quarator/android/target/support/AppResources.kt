/*
 * Loads the app's Resources once, when an AppResources is constructed, by parsing the JSON kept in
 * AppPreferences with a lenient Moshi adapter. Both the Moshi instance and the preferences come
 * from Koin: Moshi through the ShopUtils companion, preferences through this class's companion. If
 * the stored JSON cannot be used, the built-in fallbackJson is parsed instead, so resources always
 * ends up holding a Resources object unless that fallback parse fails too.
 */
package com.quarator.android.target.support

import android.content.Context
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.Resources
import com.squareup.moshi.Moshi
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import timber.log.Timber

open class AppResources(private val context: Context) {

    /**
     * This must stay declared above resources, because property initializers run in declaration
     * order and the resources initializer needs this adapter.
     */
    private val moshiAdapter = ShopUtils.UrlHelper.get<Moshi>()
        .adapter(Resources::class.java)!!.lenient()

    /**
     * Any failure, including a null parse result, reports through the application's
     * TargetApplicationInterface and falls back to fallbackJson. The application context must implement
     * TargetApplicationInterface, or the cast throws inside this catch.
     */
    var resources: Resources = try {

        // A null result from fromJson fails the non-null assertion here, which sends it down the
        // fallback path.
        moshiAdapter.fromJson(appPreferences.appResources)!!

    } catch (e: Exception) {

        (context.applicationContext as TargetApplicationInterface)
            .onError(Exception("Could not parse resources, falling back to local backup", e))

        Timber.tag(AppResources::class.java.name).e("Could not parse resources, falling back to local backup")

        // This parse sits outside the try, so an exception here propagates out of the constructor.
        moshiAdapter.fromJson(fallbackJson)!!

    }
        private set

    companion object : KoinComponent {

        /**
         * A built-in copy of the resources JSON with the same top-level keys Resources is parsed
         * from, so the app has social links, account pages, support info and URL patterns even
         * when nothing valid is stored.
         */
        val fallbackJson = """        {
    "RequiresUpdate": false,
    "UpdateMessage": "",
    "socialLinks": {
        "facebook": {
            "appLink": "fb://profile/100000000000000",
            "webLink": "https://www.facebook.com/exampleshop/"
        },
        "newFacebook": {
            "appLink": "fb://page/100000000000000",
            "webLink": "https://www.facebook.com/exampleshop/"
        },
        "instagram": {
            "appLink": "instagram://user?username=exampleshop",
            "webLink": "https://www.instagram.com/exampleshop/"
        },
        "pinterest": {
            "appLink": "pinterest://user/exampleshop",
            "webLink": "https://www.pinterest.com.au/exampleshop/"
        }
    },
    "myAccountPages": {
        "personalDetails": "https://www.shop.example/my-account/personal-details",
        "myOrders": "https://www.shop.example/my-account/order-details",
        "paymentMethods": "https://www.shop.example/my-account/payment-details",
        "addressBook": "https://www.shop.example/my-account/address-details",
        "shopPlus": "https://www.shop.example/my-account/shop-plus"
    },
    "supportInfo": {
        "faqLink": "https://www.shop.example/help/faqs",
        "supportPhoneNumber": "1300 000 000",
        "supportOpeningHours": "Monday - Friday 9 AM to 7 PM (AEST)\nSaturday 9 AM to 5 PM (AEST)"
    },
    "targetInfoLinks": [
         {
            "name": "FAQs",
            "url": "https://www.shop.example/help/faqs"
        },
        {
            "name": "Privacy Policy",
            "url": "https://www.shop.example/corporate/privacy"
        },
        {
            "name": "Terms and Conditions",
            "url": "https://www.shop.example/~/mobile-app/terms-and-conditions"
        }
    ],
    "ProductListURLPatterns": [
        "/b/",
        "/c/",
        "/d/",
        "/search?",
        "/collection/",
        "/look/",
        "/inspiration/",
        "/christmas"
    ]
}"""

        /**
         * This is resolved lazily on first access, so Koin must have AppPreferences registered
         * before the first AppResources is built.
         */
        private val appPreferences by inject<AppPreferences>()

    }
}

/*
 * Turns app actions into analytics events sent to the Google Tag Manager data layer, to Firebase
 * Analytics and, for purchases, to the Facebook app events logger. Many methods take alternating
 * key/value strings. buildParams turns them into an EventBuilder map for
 * TagManagerHelper.pushEvent, while buildBundle turns the same pairs into a Firebase Bundle with
 * normalized keys. initTagManager loads the Tag Manager container, and the tracking methods do not
 * check whether it has loaded. All methods are static and keep no state besides the log tag.
 */
package com.quarator.android.target.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarator.android.target.support.AppUtils;
import com.quarator.android.target.support.WebUrl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    /**
     * Log tag for the debug lines written by trackEvent, trackPurchase and trackScreen.
     */
    private static final String TAG = "com.quarator.android.target.b.a";

    /**
     * Stores the category under screen_category first, then copies each pair with its key
     * lowercased and spaces turned into underscores, e.g. "Base Product Code","A1" gives
     * base_product_code=A1. The loop stops at length − 1, so a trailing key without a value is
     * dropped, and empty params leave only screen_category.
     */
    private static Bundle buildBundle(@NonNull String screen,
                                      @NonNull String... params) {

        Bundle bundle = new Bundle();
        bundle.putString("screen_category", screen);

        for (int i = 0; i < params.length - 1; i += 2) {
            String key = params[i].toLowerCase().replace(" ", "_");
            String value = params[i + 1];
            bundle.putString(key,value);
        }

        return bundle;
    }

    // params holds alternating keys and values
    @NonNull
    private static EventBuilder buildParams(@NonNull String[] params) {
        // Keys are kept exactly as given, unlike buildBundle; a repeated key keeps its last value,
        // and an unpaired last key is ignored.
        final EventBuilder builder = new EventBuilder();
        for (int i = 0; i < params.length - 1; i += 2) {
            String key = params[i];
            String value = params[i + 1];
            builder.put(key, value);
        }
        return builder;
    }

    public static void initTagManager(@NonNull Context context) {
        // Skips loading the container when AppUtils reports a test run.
        if (!AppUtils.isRunningUnderTest())
            TagManagerHelper.loadContainer(context);
    }

    public static void trackAddToBasket(Context context,
                                        String baseProductCode,
                                        String productCode,
                                        String productName) {

        // Reaches Firebase as add_product_to_basket, with category Product and the three product
        // fields as pairs.
        trackEvent(context, "Add Product To Basket", "Product",
                "Base Product Code", baseProductCode,
                "Product Code", productCode,
                "Product Name", productName);
    }

    public static void trackCheckoutComplete(Context context) {
        // Sent only to Firebase with no parameters; nothing is pushed to the Tag Manager data
        // layer.
        FirebaseAnalytics.getInstance(context).logEvent("checkout_complete", Bundle.EMPTY);
    }

    public static void trackBeginCheckout(Activity activity) {

        // The Checkout screen view is recorded before the begin_checkout event.
        trackScreen(activity, "Checkout");

        FirebaseAnalytics.getInstance(activity).logEvent("begin_checkout", Bundle.EMPTY);
    }

    public static void trackEvent(Context context, String name, String category, String... params) {
        Log.d(TAG, "event: " + name);

        EventBuilder eventBuilder = buildParams(params);
        // Set after the pairs, so it overwrites any caller pair keyed category in the Tag Manager
        // map.
        eventBuilder.withCategory(category);
        TagManagerHelper.pushEvent(context, name, eventBuilder.getParams());
        // Firebase gets the name lowercased with spaces as underscores, e.g. "View Product"
        // becomes view_product, and gets the category under screen_category instead of category.
        FirebaseAnalytics.getInstance(context).logEvent(name.toLowerCase().replace(" ", "_"), buildBundle(category, params));
    }

    public static void trackPageLoadTime(
            @NonNull Context context,
            long milliseconds,
            @NonNull String screenCategory,
            @NonNull WebUrl webUrl) {

        // The URL and the raw duration travel as parameters, while the speed bucket becomes part
        // of the event name itself.
        Bundle bundle = new Bundle();
        bundle.putString("URL", webUrl.toString());
        bundle.putLong("Time", milliseconds);
        String categoryPrefix = screenCategory;
        String action;
        // Buckets by strict upper bounds: below 2000 ms is good, below 5000 average, below 10000
        // bad, else terrible. For example, 3500 ms with category Home logs Home_load_average, and
        // exactly 2000 ms already counts as average.
        if (milliseconds < 2000L) {
            action = categoryPrefix + "_load_good";
        } else if (milliseconds < 5000L) {
            action = categoryPrefix + "_load_average";
        } else if (milliseconds < 10000L) {
            action = categoryPrefix + "_load_bad";
        } else {
            action = categoryPrefix + "_load_terrible";
        }
        FirebaseAnalytics.getInstance(context).logEvent(
                action,
                bundle
        );
    }

    public static void trackLogin(Context context) {
        // No pairs are passed, so Firebase gets login with only screen_category set to General.
        trackEvent(context, "Login", "General");
    }

    public static void trackProductView(Activity activity, String baseProductCode, String productCode, String productName) {
        // Records the Product Details screen, then a view_product event carrying the product codes
        // and name.
        trackScreen(activity, "Product Details");
        trackEvent(
                activity,
                "View Product",
                "Product",
                "Base Product Code", baseProductCode,
                "Product Code", productCode,
                "Product Name", productName
        );
    }

    /**
     * Expects purchase to hold an actionField HashMap (Double revenue and shipping, String coupon
     * and delivery_mode) and a products ArrayList of maps with baseProductCode, productCode,
     * baseName and an Integer quantity; other types fail the casts.
     */
    public static void trackPurchase(Context context, Map<String, Object> purchase) {
        Log.d(TAG, "purchased: " + purchase.toString());
        final EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withEcommerce(purchase);
        eventBuilder.withScreenName("Checkout");
        // The purchased push to Tag Manager happens before the revenue check, so it is sent even
        // when no revenue is present.
        TagManagerHelper.pushEvent(context, "purchased", eventBuilder.getParams());

        Double revenue = (Double)((HashMap) purchase.get("actionField")).get("revenue");
        // No order was read from the checkout page, so there is no purchase to report.
        if (revenue == null) return;

        Bundle bundle = new Bundle();

        // Currency is fixed at AUD here and in the Facebook purchase below.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "AUD");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, (Double)((HashMap) purchase.get("actionField")).get("shipping"));
        bundle.putString(FirebaseAnalytics.Param.COUPON, (String)((HashMap) purchase.get("actionField")).get("coupon"));
        bundle.putString("delivery_mode", (String)((HashMap) purchase.get("actionField")).get("delivery_mode"));
        FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", bundle);

        TagManagerHelper.pushEvent(context, "ecommerce", new HashMap<>());

        // Sends one product_purchase event per product; the codes go through toString, and the
        // Integer quantity becomes a Double for the quantity parameter.
        for (Object product : (ArrayList) purchase.get("products")) {
            Bundle productBundle = new Bundle();
            productBundle.putString("base_product_code", ((Map)product).get("baseProductCode").toString());
            productBundle.putString("product_code", ((Map)product).get("productCode").toString());
            productBundle.putString("product_name", (String)((Map)product).get("baseName"));
            productBundle.putDouble(FirebaseAnalytics.Param.QUANTITY, Double.valueOf((Integer)((Map)product).get("quantity")));
            FirebaseAnalytics.getInstance(context).logEvent("product_purchase", productBundle);
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Revenue reaches Facebook as a BigDecimal built from the double, with no extra
        // parameters.
        logger.logPurchase(new BigDecimal(revenue.doubleValue()), Currency.getInstance("AUD"), null);
    }

    public static void trackRemoveFromBasket(Context context) {
        // Unlike adding, no product fields are sent, only the category Product.
        trackEvent(context, "Remove Product From Basket", "Product");
    }

    public static void trackScreen(@NonNull Activity activity,
                                   @NonNull String screen) {
        Log.d(TAG, "screen: " + screen);

        final EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withScreenName(screen);
        // Pushes viewScreen with screenName to Tag Manager, then sets the Firebase current screen,
        // passing no screen class override.
        TagManagerHelper.pushEvent(activity, "viewScreen", eventBuilder.getParams());

        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, /* override */ null);
    }

    public static void trackView(Context context, String screenView, String category, String... params) {
        // Only pushes to Tag Manager; nothing goes to Firebase. For screenView Basket, the event
        // name and the action are both View Basket. screenName and category are set after the
        // pairs, so they override any pair with those keys.
        String name = "View " + screenView;

        final EventBuilder eventBuilder = buildParams(params);
        eventBuilder.withCategory(category);
        eventBuilder.withScreenName(screenView);
        eventBuilder.withAction("View " + screenView);
        TagManagerHelper.pushEvent(context, name, eventBuilder.getParams());
    }
}

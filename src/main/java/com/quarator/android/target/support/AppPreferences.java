/*
 * Keeps the app's small persistent state in one private SharedPreferences file behind a lazily
 * built shared instance: session cookie values, basket and favourites counts, recent products,
 * category click counts, push tags, last location, endpoints and several JSON blobs. The
 * constructor registers a listener that reports login or logout to UserService whenever the token
 * key changes, then seeds the resources JSON with a fallback when it is missing. The basket id and
 * both item counts are also cached in fields; their getters prefer a non-blank or non-zero field
 * and otherwise read the stored value. Page URLs are built by appending paths to the stored web
 * endpoint.
 */
package com.quarator.android.target.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.quarator.android.target.domain.CategoryItem;
import com.quarator.android.target.domain.Resources;
import com.quarator.android.target.stores.UserService;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class AppPreferences {
    /**
     * The single preferences file that every getter and setter here reads and writes; it is
     * assigned once, in the constructor.
     */
    private SharedPreferences prefs;
    private static AppPreferences instance;
    /**
     * In-memory copy of the stored basket count; 0 makes getBasketItemCount fall back to the
     * stored value.
     */
    private int basketItemCount = 0;
    /**
     * Same caching as basketItemCount, but for FAVOURITES_ITEM_COUNT.
     */
    private int favouritesItemCount = 0;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only by weak reference;
     * without this strong reference the listener could be collected and stop reporting token
     * changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Starts empty, so getBasketId reads APP_BASKET_ID until setBasketId fills the field.
     */
    private String basketId = "";

    private AppPreferences(final Context context) {
        // The file name decides where every key below lives, so changing it makes all getters
        // return their defaults.
        prefs = context.getSharedPreferences("com.target.android", Context.MODE_PRIVATE);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Runs for any write to TARGET_TOKEN in this file, including
                // storeSessionFromCookie. The status depends only on StringUtils.isNotEmpty applied to the
                // token read back after the change.
                if (AppPreferences.TARGET_TOKEN.equals(key)) {
                    String status = StringUtils.isNotEmpty(sharedPreferences.getString(TARGET_TOKEN, "")) ? "login" : "logout";
                    UserService.Companion.getInstance(context).handleWebLoginStatus(status);
                }
            }
        };
        // Registration happens before the seeding write below, so that write also reaches the
        // listener, which ignores it because its key is not TARGET_TOKEN.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        // Seeds the resources key with the fallback JSON when it is absent or empty, so
        // loadResources has something to parse on first run.
        if (getAppResources() == null || getAppResources().isEmpty()) {
            setAppResources(AppResources.Companion.getFallbackJson());
        }
    }

    private static final String TARGET_TOKEN = "TARGET_TOKEN";

    /**
     * The first call builds the instance from its context; later calls ignore their context
     * argument and return the same object.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public void storeSessionFromCookie(String recentCookie) {
        // A null or empty cookie string changes nothing. Otherwise the header is parsed into a
        // name-to-value map and the three session values are compared with the stored ones before
        // a single commit.
        if (StringUtils.isNotEmpty(recentCookie)) {
            Map<String, String> cookieMap = ShopUtils.UrlHelper.parseCookies(recentCookie);
            SharedPreferences.Editor edit = prefs.edit();
            String oldToken = prefs.getString("TARGET_TOKEN", ""), oldSessionId = prefs.getString("TARGET_JSESSIONID", ""), oldGuid = prefs.getString("TARGET_SECURE_GUID", "");
            // A cookie missing from the header yields "", so a stored token "abc" with no
            // targetToken cookie is overwritten with "" and the listener then reports logout.
            String newToken = cookieMap.containsKey("targetToken") ? cookieMap.get("targetToken") : "";
            String newSessionId = cookieMap.containsKey("JSESSIONID") ? cookieMap.get("JSESSIONID") : "";
            String newGuid = cookieMap.containsKey("targetSecureGUID") ? cookieMap.get("targetSecureGUID") : "";
            // Each key is written only when StringUtils.equals(new, old) is false. Keys that pass that
            // check keep their stored value.
            if (!StringUtils.equals(newToken, oldToken)) {
                edit.putString("TARGET_TOKEN", newToken);
            }
            if (!StringUtils.equals(newSessionId, oldSessionId)) {
                edit.putString("TARGET_JSESSIONID", newSessionId);
            }
            if (!StringUtils.equals(newGuid, oldGuid)) {
                edit.putString("TARGET_SECURE_GUID", newGuid);
            }
            // commit writes synchronously. The token key is only put when its value differs, so
            // the login listener fires only on a real change.
            edit.commit();
        }
    }

    public String getTargetToken() {
        // Same key the constructor's listener watches; "" means no token is stored.
        return prefs.getString(TARGET_TOKEN, "");
    }

    public String getTargetJsessionId() {
        return prefs.getString("TARGET_JSESSIONID", "");
    }

    public String getSecureGuid() {
        return prefs.getString("TARGET_SECURE_GUID", "");
    }

    private static final String BASKET_ITEM_COUNT = "BASKET_ITEM_COUNT";

    private void saveBasketItemCount(int count) {
        basketItemCount = count;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(BASKET_ITEM_COUNT, basketItemCount);
        edit.apply();
    }

    public int getBasketItemCount() {
        // A non-zero field wins. After a process restart the field is 0, so the count last saved
        // by saveBasketItemCount is read back. A stored 0 and a missing key both give 0.
        int count = basketItemCount;
        if (count == 0)
            count = prefs.getInt(BASKET_ITEM_COUNT, 0);
        return count;
    }

    private static final String FAVOURITES_ITEM_COUNT = "FAVOURITES_ITEM_COUNT";

    public int getFavouritesItemCountValue() {
        // Same fallback as getBasketItemCount: the field if non-zero, else the stored count, else
        // 0.
        int count = favouritesItemCount;
        if (count == 0)
            count = prefs.getInt(FAVOURITES_ITEM_COUNT, 0);
        return count;
    }

    public void setFavouritesItemCount(int count) {
        favouritesItemCount = count;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(FAVOURITES_ITEM_COUNT, favouritesItemCount);
        edit.apply();
    }

    private static final String FLYBUYS_BARCODE = "FLYBUYS_BARCODE";

    public String getFlybuysBarcode() {
        return prefs.getString(FLYBUYS_BARCODE, "");
    }

    /**
     * The scanned card barcode, kept until login moves it onto the account.
     */
    public void setFlybuysBarcode(String barcode) {
        prefs.edit().putString(FLYBUYS_BARCODE, barcode).apply();
    }

    /**
     * The account holds the card now, so the local barcode is no longer needed.
     */
    public void setFlybuysMigrated() {
        clearFlybuysBarcode();
    }

    private static final String SEARCH_TEXT_HISTORY = "SEARCH_TEXT_HISTORY";

    public String getSearchTextHistory() {
        // Returns null rather than "" when setSearchTextHistory has never stored anything.
        return prefs.getString(SEARCH_TEXT_HISTORY, null);
    }

    private static final String WELCOME_SCREEN_SEEN_VERSION_1 = "WELCOME_SCREEN_SEEN_VERSION_1";

    public boolean isWelcomeScreenSeen() {
        return prefs.getBoolean(WELCOME_SCREEN_SEEN_VERSION_1, false);
    }

    private static final String PERMISSION_AUTOMATICALLY_DENIED_ = "PERMISSION_AUTOMATICALLY_DENIED_";

    public boolean isPermissionAutomaticallyDenied(String permission) {
        // The key is the prefix plus the permission name, for example
        // PERMISSION_AUTOMATICALLY_DENIED_android.permission.CAMERA, so each permission keeps its
        // own flag.
        return prefs.getBoolean(PERMISSION_AUTOMATICALLY_DENIED_ + permission, false);
    }

    private static final String PERMISSION_REVOKED_FOR_TESTING_ = "PERMISSION_REVOKED_FOR_TESTING_";

    public boolean isPermissionRevokedForTesting(String permission) {
        return prefs.getBoolean(PERMISSION_REVOKED_FOR_TESTING_ + permission, false);
    }

    private static final String LAST_VISITED_DATE = "LAST_VISITED_DATE";

    public boolean isRecentlyVisited() {
        int thresholdDays = RemoteConfigUtil.getInstance().getAppLastOpenedThresholdDays();
        final long lastVisitedMillis = prefs.getLong(LAST_VISITED_DATE, 0L);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastVisitedMillis);
        // Adds the remote threshold in days to the stored day, so a visit on day 10 with a
        // threshold of 7 gives day 17; the result is true while that moment is not before now.
        // With no stored value the start is 0 millis, so for a small threshold the sum lies in the
        // past and the result is false.
        calendar.add(Calendar.DAY_OF_YEAR, thresholdDays);
        return !calendar.before(Calendar.getInstance());
    }

    private static final String NEARBY_STORE_ID = "NEARBY_STORE_ID";

    public String getNearbyStoreId() {
        return prefs.getString(NEARBY_STORE_ID, "");
    }

    private static final String STORE_FINDER_PREFERED_MODE = "STORE_FINDER_PREFERED_MODE";

    public String getStoreFinderMode() {
        // Returns "LIST" until setStoreFinderMode stores another mode string.
        return prefs.getString(STORE_FINDER_PREFERED_MODE, "LIST");
    }

    public void setStoreFinderMode(String mode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(STORE_FINDER_PREFERED_MODE, mode);
        edit.apply();
    }

    private static final String MYACCOUNT_RETURNS_VIEWED = "MYACCOUNT_RETURNS_VIEWED";

    private static final String PUSH_NOTIFICATIONS_CONFIGURED = "PUSH_NOTIFICATIONS_CONFIGURED";
    private static final String TARGET_SHOP_PLUS_PUSH_NOTIFICATIONS_CONFIGURED = "TARGET_SHOP_PLUS_PUSH_NOTIFICATIONS_CONFIGURED";
    private static final String PUSH_NOTIFICATION_SUBSCRIBED_TAGS = "PUSH_NOTIFICATION_SUBSCRIBED_TAGS";

    public Set<String> getPushNotificationTags() {
        // Returns a new HashSet, so changes made by the caller do not touch the set that
        // getStringSet returned.
        return new HashSet<>(prefs.getStringSet(PUSH_NOTIFICATION_SUBSCRIBED_TAGS, new HashSet<>()));
    }

    public void subscribeToPushTag(String tag) {
        // tags is the set instance returned by getStringSet, changed in place before being written
        // back.
        Set<String> tags = prefs.getStringSet(PUSH_NOTIFICATION_SUBSCRIBED_TAGS, new HashSet<>());
        tags.add(tag);
        SharedPreferences.Editor edit = prefs.edit();
        // Two commits: the first drops the key, the second stores the changed set under it, so the
        // key is briefly absent on disk between them.
        edit.remove(PUSH_NOTIFICATION_SUBSCRIBED_TAGS);
        edit.commit();
        edit.putStringSet(PUSH_NOTIFICATION_SUBSCRIBED_TAGS, tags);
        edit.commit();
    }

    public void unsubscribePushTag(String tag) {
        // Same remove-then-put sequence as subscribeToPushTag; a tag that is not present leaves
        // the set as it was, but the set is still rewritten.
        Set<String> tags = prefs.getStringSet(PUSH_NOTIFICATION_SUBSCRIBED_TAGS, new HashSet<>());
        tags.remove(tag);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(PUSH_NOTIFICATION_SUBSCRIBED_TAGS);
        edit.commit();
        edit.putStringSet(PUSH_NOTIFICATION_SUBSCRIBED_TAGS, tags);
        edit.commit();
    }

    public boolean arePushNotificationsConfigured() {
        return prefs.getBoolean(PUSH_NOTIFICATIONS_CONFIGURED, false);
    }

    public void markPushNotificationsConfigured() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PUSH_NOTIFICATIONS_CONFIGURED, true);
        edit.apply();
    }

    public boolean isShopPlusPushConfigured() {
        return prefs.getBoolean(TARGET_SHOP_PLUS_PUSH_NOTIFICATIONS_CONFIGURED, false);
    }

    public void markShopPlusPushConfigured() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TARGET_SHOP_PLUS_PUSH_NOTIFICATIONS_CONFIGURED, true);
        edit.apply();
    }

    private static final String CATEGORY_CLICK_COUNT_ = "CATEGORY_CLICK_COUNT_";

    public void incrementCategoryClick(String categoryId) {
        // Each category keeps its own counter key; a stored 3 becomes 4, and an unseen id starts
        // at 0 and becomes 1.
        int clicks = prefs.getInt(CATEGORY_CLICK_COUNT_ + categoryId, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(CATEGORY_CLICK_COUNT_ + categoryId, clicks + 1);
        edit.apply();
    }

    //Returns ONLY the category click counts, keyed by the quoted category id
    private Map getCategoryClickCounts() {
        // getAll returns every stored entry, so each key in the file is scanned and only those
        // with the click-count prefix are kept.
        Map allEntries = prefs.getAll();
        Map<String, Object> clickCounts = new HashMap<>();
        for (Object entryObj : allEntries.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            if (((String) entry.getKey()).startsWith(CATEGORY_CLICK_COUNT_)) {
                // A key CATEGORY_CLICK_COUNT_W123 with value 4 becomes the entry "W123" (quote
                // characters included) mapped to 4. String.replace removes every occurrence of the
                // prefix, not only the leading one.
                clickCounts.put("\"" + ((String) entry.getKey()).replace(CATEGORY_CLICK_COUNT_, "") + "\"", entry.getValue());
            }
        }
        return clickCounts;
    }

    //Returns a string of ONLY category clicks
    public String getCategoryClickCountsString() {
        Map categoryClickCounts = getCategoryClickCounts();
        // HashMap.toString gives {"W123"=4, "X9"=2}; replacing each "=" with ":" turns it into
        // {"W123":4, "X9":2}. Any "=" inside an id is replaced too.
        return categoryClickCounts.toString().replace("=", ":");
    }

    public List<String> getCategoryClickKeys() {
        Map categoryClickCounts = getCategoryClickCounts();
        // Key order comes entirely from ShopUtils.sortByValueDescending.
        Map sortedCounts = ShopUtils.UrlHelper.sortByValueDescending(categoryClickCounts);
        // The keys keep the quote characters added by getCategoryClickCounts, so an id comes back
        // as "W123" with its quotes.
        return new ArrayList<>(sortedCounts.keySet());
    }

    private static final String RECENT_PRODUCTS = "RECENT_PRODUCTS";

    public List<String> getRecentProducts() {
        return ShopUtils.UrlHelper.splitCommaSeparated(prefs.getString(RECENT_PRODUCTS, ""));

    }

    public String getRecentProductsEncoded() {
        // A stored "A1, B2" has each comma turned into "," and its spaces removed, then is wrapped
        // in the percent-encoded brackets %5B and %5D, giving %5B"A1","B2"%5D. Nothing stored
        // gives %5B""%5D.
        return "%5B\"" + prefs.getString(RECENT_PRODUCTS, "").replace(",", "\",\"").replace(" ", "") + "\"%5D";
    }

    /**
     * Null or blank codes are ignored. Otherwise the code moves to the front and the list is saved
     * through joinStrings with a limit of 10.
     */
    public void addRecentProduct(String stockCode) {
        if (stockCode == null || stockCode.trim().isEmpty()) return;
        // Stored codes read back trimmed, so the code is trimmed to match them.
        stockCode = stockCode.trim();
        List<String> recentProducts = getRecentProducts();
        // Removing an existing copy before inserting at index 0 moves it to the front instead of
        // duplicating it: [B, C, A] plus A gives [A, B, C].
        if (recentProducts.contains(stockCode)) {
            recentProducts.remove(stockCode);
        }
        recentProducts.add(0, stockCode);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(RECENT_PRODUCTS, ShopUtils.UrlHelper.joinStrings(recentProducts, 10));
        edit.apply();
    }

    public void clearRecentProducts() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(RECENT_PRODUCTS);
        edit.apply();
    }

    private static final String FAVOURITES_SYNCED = "FAVOURITES_SYNCED";

    public boolean isFavouritesSynced() {
        return prefs.getBoolean(FAVOURITES_SYNCED, false);
    }

    public void setFavouritesSynced(boolean synced) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(FAVOURITES_SYNCED, synced);
        edit.apply();
    }

    private static final String CATEGORIES = "CATEGORIES";

    public List<CategoryItem> getCategories() {
        // Returns null when no JSON is stored or parsing throws IOException. A new Moshi with
        // KotlinJsonAdapterFactory is built on every call.
        String rawCategories = getCategoriesJson();
        try {
            if (rawCategories != null) {
                ParameterizedType type = Types.newParameterizedType(List.class, CategoryItem.class);
                Moshi.Builder builder = new Moshi.Builder();
                builder.add(new KotlinJsonAdapterFactory());
                JsonAdapter adapter = builder.build().adapter(type);
                // The adapter is a raw type, so the parsed value must be cast to the list type.
                return (List<CategoryItem>) adapter.fromJson(rawCategories);
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        return null;
    }

    public void clearCategories() {
        prefs.edit().remove(CATEGORIES).apply();
    }

    public String getCategoriesJson() {
        // Returns null, not "", when no categories are stored, which is what makes getCategories
        // return null.
        return prefs.getString(CATEGORIES, null);
    }

    public void setCategories(String categories) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(CATEGORIES, categories);
        edit.apply();
    }

    private static final String COOKIE = "COOKIE";

    public void setCookie(String cookie) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(COOKIE, cookie);
        edit.apply();
    }

    private static final String FIREBASE_INSTANCE_ID = "FIREBASE_INSTANCE_ID";

    public void setNearbyStoreId(String storeId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(NEARBY_STORE_ID, storeId);
        // Unlike most setters here this uses commit, which writes synchronously before returning.
        edit.commit();
    }

    public void setEndpoint(String endpoint) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ENDPOINT", endpoint);
        edit.apply();
    }

    public void setEndpointWeb(String endpoint) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ENDPOINT_WEB", endpoint);
        edit.apply();
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(FIREBASE_INSTANCE_ID, firebaseInstanceId);
        edit.apply();
    }

    /**
     * The API host the app calls: the one stored by the developer settings, else production.
     */
    public String getEndpoint() {
        return prefs.getString("ENDPOINT", "https://app.retailer.example");
    }

    /**
     * The web host the app's pages are built from: the one stored by the developer settings, else
     * production.
     */
    public String getWebEndpoint() {
        return prefs.getString("ENDPOINT_WEB", "https://www.retailer.example");
    }

    public String getBaseUrl() {
        // Web host; buildUrl and buildSearchUrl both put it in front of their paths, so every page
        // URL here follows ENDPOINT_WEB.
        return getWebEndpoint();
    }

    public String getAppUrl() {
        // API host from ENDPOINT, as opposed to the web host used for page URLs.
        return getEndpoint();
    }

    private String buildUrl(String endpoint) {
        // Plain concatenation with no separator added, which is why each path passed here starts
        // with "/".
        return getBaseUrl() + endpoint;
    }

    private String buildSearchUrl(String endpoint) {
        return getBaseUrl() + endpoint;
    }

    public String getMyAccountUrl() {
        return buildUrl("/my-account");
    }

    public String getAccountUrl(Context context) {
        UserService userService = UserService.Companion.getInstance(context);
        // Logged-in users get the account page; everyone else gets the login page.
        if (userService.isLoggedIn()) {
            return getMyAccountUrl();
        } else {
            return getLoginUrl(context);
        }
    }

    public String getFavouritesUrl() {
        return buildUrl("/favourites");
    }

    public String getLoginUrl(Context context) {
        return buildUrl("/login");
    }

    public String getSearchUrl() {
        // The URL ends with "text=", so the caller appends the search term.
        return buildSearchUrl("/search?skipRedirect=true&text=");
    }

    public String getConfiguredUrl() {
        // The path suffix comes from remote configuration and is appended to the web host like any
        // other path.
        return buildUrl(RemoteConfigUtil.getInstance().getBasketUrlSuffix());
    }

    public void saveBasket(String basketId, int count) {
        // Both the id and the count are written to their fields and to prefs, so their getters see
        // the new values at once.
        setBasketId(basketId);
        saveBasketItemCount(count);
    }

    public String getBasketId() {
        // The field is used when StringUtils.isNotBlank(basketId) holds. Otherwise the stored id is read,
        // which is "" if none was saved.
        if (StringUtils.isNotBlank(basketId)) {
            return basketId;
        }
        return prefs.getString("APP_BASKET_ID", "");
    }

    public void setBasketId(String id) {
        // The field is set before the asynchronous apply, so getBasketId returns the new id
        // immediately.
        basketId = id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APP_BASKET_ID", basketId);
        editor.apply();
    }

    public void setAppMessages(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.target.android.appmessages", json);
        editor.apply();
    }

    public String getAppMessages() {
        // Returns null when no messages JSON has been stored.
        return prefs.getString("com.target.android.appmessages", null);
    }

    public void setAppResources(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.target.android.appresources", json);
        editor.apply();
    }


    public String getAppResources() {
        // Returns null when unset; the constructor seeds this key with fallback JSON when it is
        // missing or empty.
        return prefs.getString("com.target.android.appresources", null);
    }


    public Resources loadResources() {
        // Parses the stored resources JSON into Resources. Only IOException is caught, which is
        // logged and yields null.
        String jsonResources = getAppResources();
        Moshi.Builder builder = new Moshi.Builder();
        builder.add(new KotlinJsonAdapterFactory());
        JsonAdapter adapter = builder.build().adapter(Resources.class);
        try {
            return (Resources) adapter.fromJson(jsonResources);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }


    public void setPermissionAutomaticallyDenied(String permission, boolean isDenied) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PERMISSION_AUTOMATICALLY_DENIED_ + permission, isDenied);
        editor.apply();
    }

    public void setWelcomeScreenSeen(boolean seen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WELCOME_SCREEN_SEEN_VERSION_1, seen);
        editor.apply();
    }

    public void setSearchTextHistory(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SEARCH_TEXT_HISTORY, json);
        editor.apply();
    }

    public String getFirebaseInstanceId() {
        // Returns the literal "Not Available" until setFirebaseInstanceId stores an id.
        return prefs.getString(FIREBASE_INSTANCE_ID, "Not Available");
    }

    public void setCustomerInfo(String json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.target.android.customerinfo", json);
        editor.apply();
    }

    public String getCustomerInfo() {
        return prefs.getString("com.target.android.customerinfo", null);
    }

    public void clearCustomerInfo() {
        // commit removes the customer JSON synchronously, so getCustomerInfo returns null right
        // after.
        prefs.edit().remove("com.target.android.customerinfo").commit();
    }

    public void clearFlybuysBarcode() {
        // The literal key is the same as FLYBUYS_BARCODE, so this clears the value
        // getFlybuysBarcode reads; commit makes the removal synchronous.
        prefs.edit().remove("FLYBUYS_BARCODE").commit();
    }

    public void clearSearchTextHistory() {
        prefs.edit().remove("SEARCH_TEXT_HISTORY").apply();
    }

    private static final String LAST_LAT = "LAST_LAT";
    private static final String LAST_LNG = "LAST_LNG";

    public void saveLastLocation(Location location) {
        SharedPreferences.Editor edit = prefs.edit();
        // A null location stores nothing, so the previous location remains.
        if (location == null) return;
        // SharedPreferences has no double type, so each coordinate is stored as its 64-bit pattern
        // in a long and read back exactly with longBitsToDouble.
        edit.putLong(LAST_LAT, Double.doubleToLongBits(location.getLatitude()));
        edit.putLong(LAST_LNG, Double.doubleToLongBits(location.getLongitude()));
        edit.apply();
    }

    public Location getLastLocation() {
        // 181 degrees marks that no location has been stored yet
        double lat = Double.longBitsToDouble(prefs.getLong(LAST_LAT, Double.doubleToLongBits(181.0)));
        double lng = Double.longBitsToDouble(prefs.getLong(LAST_LNG, Double.doubleToLongBits(181.0)));

        // Real latitudes stay within ±90 and longitudes within ±180, so only the 181 default
        // exceeds 180 here.
        if (lat > 180 || lng > 180) return null;
        Location location = new Location("STORES");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    public void saveLastVisitedDate() {
        SharedPreferences.Editor edit = prefs.edit();
        final Calendar calendar = Calendar.getInstance();
        // The hour-of-day, minute and millisecond fields are cleared before the millis are taken;
        // isRecentlyVisited adds its day threshold to this stored value.
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.MILLISECOND);
        edit.putLong(LAST_VISITED_DATE, calendar.getTimeInMillis());
        edit.apply();
    }

    public void setMyAccountReturnsViewed(boolean viewed) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(MYACCOUNT_RETURNS_VIEWED, viewed);
        edit.apply();
    }
}

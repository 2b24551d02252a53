package com.quarator.android.target.stores;

import com.quarator.android.target.domain.AddFavouriteResponse;
import com.quarator.android.target.domain.BasketResponse;
import com.quarator.android.target.domain.CategoryItem;
import com.quarator.android.target.domain.CustomInfo;
import com.quarator.android.target.domain.DiscountGroup;
import com.quarator.android.target.domain.Favourite;
import com.quarator.android.target.domain.FavouriteRecord;
import com.quarator.android.target.domain.FlyBuysRequest;
import com.quarator.android.target.domain.FlybuysInfoResponse;
import com.quarator.android.target.domain.FlybuysResponse;
import com.quarator.android.target.domain.HighPriorityRewardResponse;
import com.quarator.android.target.domain.HomeCardItem;
import com.quarator.android.target.domain.HomeResponse;
import com.quarator.android.target.domain.NotificationResponse;
import com.quarator.android.target.domain.PLPResponse;
import com.quarator.android.target.domain.PopularSuggestions;
import com.quarator.android.target.domain.RecentOrderResponse;
import com.quarator.android.target.domain.RecentProduct;
import com.quarator.android.target.domain.RecommendationsList;
import com.quarator.android.target.domain.Resources;
import com.quarator.android.target.domain.SearchSuggestion;
import com.quarator.android.target.domain.ShopPlusEarning;
import com.quarator.android.target.domain.StoreDetails;
import com.quarator.android.target.domain.StoresResponse;
import com.quarator.android.target.domain.SyncFavouritesResponse;
import com.quarator.android.target.domain.productscanner.ProductDetails;
import com.quarator.android.target.domain.productscanner.StockDetails;

import java.util.List;
import java.util.Map;

import m.d_2;
import m.a0.a;
import m.a0.e_2;
import m.a0.h_2;
import m.a0.i_2;
import m.a0.l_2;
import m.a0.p;
import m.a0.q;
import m.a0.u;

/**
 * Endpoints that need a session take the whole Cookie header value from the caller on each call.
 * Paths starting with "/" resolve from the host root, and the others resolve against the base
 * URL's path under standard URL resolution.
 */
public interface TargetService {

    @e_2("/stores")
    d_2<StoresResponse> getStores();

    /**
     * The same route as getStores, but only-if-cached asks for a cached response only and never a
     * network fetch.
     */
    @e_2("/stores")
    @i_2({"Cache-Control: public, only-if-cached"})
    d_2<StoresResponse> getStoresCached();

    @e_2("/stores/{storeId}")
    d_2<StoreDetails> getStoreDetails(@p("storeId") String storeId);

    // Favourites
    @l_2("/favourites")
    d_2<List<Favourite>> getFavourites(@h_2("Cookie") String cookie, @a List<FavouriteRecord> favourites);

    @l_2("/favourites/add")
    d_2<AddFavouriteResponse> addFavourite(@h_2("Cookie") String cookie, @a FavouriteRecord record);

    @l_2("/favourites/remove")
    d_2<String> removeFavourite(@h_2("Cookie") String cookie, @a FavouriteRecord record);

    @l_2("/favourites/sync")
    d_2<SyncFavouritesResponse> syncFavourites(@h_2("Cookie") String cookie, @a List<FavouriteRecord> favourites);

    // App
    @e_2("/app/messages")
    d_2<Map<String, String>> getAppMessages();

    // Recommendations
    @e_2("/recommendations/Mobile_app")
    d_2<List<RecommendationsList>> getRecommendations(@h_2("Cookie") String cookie);

    /**
     * No leading slash: this resolves relative to the base path, unlike "/..." routes.
     */
    @e_2("search-suggestions")
    d_2<List<SearchSuggestion>> getSearchSuggestions(@q("text") String text);

    @e_2("search")
    d_2<PLPResponse> searchProducts(@q("text") String text);

    /**
     * The caller supplies the complete URL instead of a fixed path.
     */
    @e_2
    d_2<PLPResponse> searchByUrl(@u String url);

    @e_2("search")
    d_2<PLPResponse> searchByBrand(@q("brand") String brand);

    @e_2("search")
    d_2<PLPResponse> searchByCategory(@q("category") String category);

    @e_2("popular-suggestions")
    d_2<List<PopularSuggestions>> getPopularSuggestions();

    @e_2("discounts")
    d_2<List<DiscountGroup>> getDiscounts();

    @e_2("heroCarouselItems")
    d_2<List<HomeCardItem>> getHeroCarouselItems();

    @e_2("offer-carousel-items")
    d_2<List<HomeCardItem>> getOfferCarouselItems();

    @e_2("categories")
    d_2<List<CategoryItem>> getCategories();

    @e_2("/recommendations/Product")
    d_2<List<RecommendationsList>> getProductRecommendations(@h_2("Cookie") String cookie,@q(value= "query",encoded = true)String sku);
	
	 /**
	  * The parameter name says the codes arrive already encoded; callers pass the joined value in
	  * its final form.
	  */
	 @e_2("/products/group/{productCodes}")
    d_2<List<RecentProduct>> getProductsGroup(@p(encoded = true, value = "productCodes") String encodedSkus);

    @e_2("/products/{productCode}")
    d_2<ProductDetails> getProductDetails(@p("productCode") String productCode);

    @e_2("/products/ean/{productBarcode}")
    d_2<ProductDetails> getProductByEan(@p("productBarcode") String productBarcode);

    /**
     * Argument order differs from the path order: barcode first, then store id.
     */
    @e_2("/stock/{storeId}/products/{productBarcode}/price")
    d_2<StockDetails> getStockPrice(@p("productBarcode") String productBarcode, @p("storeId") String storeId);
	
    @l_2("customer/flybuys/update")
    d_2<FlybuysResponse> updateFlybuys(@h_2("Cookie") String cookie, @a FlyBuysRequest flyBuysRequest);

    @l_2("customer/flybuys/remove")
    d_2<FlybuysResponse> removeFlybuys(@h_2("Cookie") String cookie, @a FlyBuysRequest flyBuysRequest);

    @e_2("customer/flybuys")
    d_2<FlybuysInfoResponse> getFlybuysInfo(@h_2("Cookie") String cookie);

    /**
     * Uses no cookie, so the basket is looked up by its id alone.
     */
    @e_2("/baskets/{basketId}")
    d_2<BasketResponse> getBasket(@p("basketId") String basketId);
	
	@e_2("/android/resources")
    d_2<Resources> getResources();

    @e_2("order/recent")
    d_2<RecentOrderResponse> getRecentOrders(@h_2("Cookie") String cookie);

    /**
     * Returns the body as a plain string and tags the request with the Android platform header.
     */
    @e_2
    @i_2({"X-App-Platform: Android"})
    d_2<String> getRawResponse(@u String url);

    /**
     * The query flags and the hero item count of 10 are fixed in the path, so changing them means
     * editing this route.
     */
    @e_2("/navigation/home?includeHeroList=true&includeCategories=true&includeLookItems=true&countOfHeroItems=10&smartSort=true")
    d_2<HomeResponse> getHome();

    /**
     * The same store route as getStoreDetails, but without the leading slash, so it resolves
     * against the base path.
     */
    @e_2("stores/{Id}")
    d_2<StoreDetails> getStore(@p("Id") String storeId);

    /**
     * The argument named offset is sent as noOfFutureDays.
     */
    @e_2("/notifications")
    d_2<List<NotificationResponse>> getNotifications(@q("noOfFutureDays") Integer offset);

    @e_2("shop-plus/earnings")
    d_2<ShopPlusEarning> getShopPlusEarnings(@h_2("Cookie") String cookie);

    @e_2("shop-plus/highPriorityReward")
    d_2<HighPriorityRewardResponse> getHighPriorityReward(@h_2("Cookie") String cookie);

    /**
     * Shares the discounts route with getDiscounts, but this form starts from the host root and
     * adds count and interest-level filters.
     */
    @e_2("/discounts")
    d_2<List<DiscountGroup>> getDiscountsByInterest(@q("count") int count, @q("interestlevel") String interestLevel);

    @e_2
    @i_2({"X-App-Platform: Android"})
    d_2<CustomInfo> getCustomInfo(@u String url);
}

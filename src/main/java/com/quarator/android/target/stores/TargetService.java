/*
 * Declares the app's HTTP API as a Retrofit interface: each method maps to one request through its
 * annotations, and Retrofit builds the implementation, so calling a method only yields a Call that
 * the caller must execute or enqueue, for example with an ApiResponse callback. Paths that start
 * with a slash resolve against the host root and discard any path in the base URL, while paths
 * without one are appended to the base URL's path. Signed-in routes take the session as a raw
 * Cookie header string, and methods with @Url send to the given address instead of a fixed route.
 */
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * getRecommendations and getDiscounts are overloaded, with the overloads told apart by their
 * parameters and each given its own route.
 */
public interface TargetService {

    @GET("/stores")
    Call<StoresResponse> stores();

    /**
     * The same route as stores(), but only-if-cached asks for a cached response only and never a
     * network fetch.
     */
    @GET("/stores")
    @Headers({"Cache-Control: public, only-if-cached"})
    Call<StoresResponse> cachedStores();

    /**
     * Retrofit URL-encodes path values unless they are marked encoded, so reserved characters in
     * storeId are escaped.
     */
    @GET("/stores/{storeId}")
    Call<StoreDetails> getStoreDetails(@Path("storeId") String storeId);

    // Favourites
    @POST("/favourites")
    Call<List<Favourite>> getFavourites(@Header("Cookie") String cookie, @Body List<FavouriteRecord> favourites);

    @POST("/favourites/add")
    Call<AddFavouriteResponse> addFavourite(@Header("Cookie") String cookie, @Body FavouriteRecord record);

    @POST("/favourites/remove")
    Call<String> removeFavourite(@Header("Cookie") String cookie, @Body FavouriteRecord record);

    @POST("/favourites/sync")
    Call<SyncFavouritesResponse> syncFavourites(@Header("Cookie") String cookie, @Body List<FavouriteRecord> favourites);

    // App
    @GET("/app/messages")
    Call<Map<String, String>> getAppMessages();

    // Recommendations
    @GET("/recommendations/Mobile_app")
    Call<List<RecommendationsList>> getRecommendations(@Header("Cookie") String cookie);

    /**
     * Because there is no leading slash, this route resolves under the base URL's path, unlike the
     * slash-prefixed routes.
     */
    @GET("search-suggestions")
    Call<List<SearchSuggestion>> getSearchSuggestions(@Query("text") String text);

    @GET("search")
    Call<PLPResponse> searchProducts(@Query("text") String text);

    @GET
    Call<PLPResponse> getMoreProducts(@Url String url);

    /**
     * searchProducts, getBrandProducts and getCategoryProducts share the search route and differ
     * only in the query parameter they set.
     */
    @GET("search")
    Call<PLPResponse> getBrandProducts(@Query("brand") String brand);

    @GET("search")
    Call<PLPResponse> getCategoryProducts(@Query("category") String category);

    @GET("popular-suggestions")
    Call<List<PopularSuggestions>> getPopularSuggestions();

    @GET("discounts")
    Call<List<DiscountGroup>> getDiscounts();

    @GET("heroCarouselItems")
    Call<List<HomeCardItem>> getHomeCards();

    @GET("offer-carousel-items")
    Call<List<HomeCardItem>> getPromoCards();

    @GET("categories")
    Call<List<CategoryItem>> getCategories();

    /**
     * With encoded = true the query is sent unescaped, so the caller must already have URL-encoded
     * it.
     */
    @GET("/recommendations/Product")
    Call<List<RecommendationsList>> getRecommendations(@Header("Cookie") String cookie,@Query(value= "query",encoded = true)String query);
	
	 /**
	  * With an encoded path, encodedSkus is inserted verbatim, so characters such as slashes are
	  * kept as written and the caller must encode each code.
	  */
	 @GET("/products/group/{productCodes}")
    Call<List<RecentProduct>> getRecentProducts(@Path(encoded = true, value = "productCodes") String encodedSkus);

    @GET("/products/{productCode}")
    Call<ProductDetails> getProductDetailsByCode(@Path("productCode") String productCode);

    @GET("/products/ean/{productBarcode}")
    Call<ProductDetails> getProductDetailsByApn(@Path("productBarcode") String productBarcode);

    /**
     * Placeholders bind by name, not position: the first argument fills productBarcode and the
     * second fills storeId, even though storeId comes first in the path.
     */
    @GET("/stock/{storeId}/products/{productBarcode}/price")
    Call<StockDetails> getStockDetails(@Path("productBarcode") String productBarcode, @Path("storeId") String storeId);
	
    @POST("customer/flybuys/update")
    Call<FlybuysResponse> updateFlybuys(@Header("Cookie") String cookie, @Body FlyBuysRequest flyBuysRequest);

    @POST("customer/flybuys/remove")
    Call<FlybuysResponse> removeFlybuys(@Header("Cookie") String cookie, @Body FlyBuysRequest flyBuysRequest);

    @GET("customer/flybuys")
    Call<FlybuysInfoResponse> getFlybuysInfo(@Header("Cookie") String cookie);

    @GET("/baskets/{basketId}")
    Call<BasketResponse> getBasket(@Path("basketId") String basketId);
	
	@GET("/android/resources")
    Call<Resources> checkForUpdate();

    @GET("order/recent")
    Call<RecentOrderResponse> getRecentOrder(@Header("Cookie") String cookie);

    @GET
    @Headers({"X-App-Platform: Android"})
    Call<String> logout(@Url String url);

    /**
     * Every query parameter is fixed in the route string, including ten hero items, so callers
     * cannot change them.
     */
    @GET("/navigation/home?includeHeroList=true&includeCategories=true&includeLookItems=true&countOfHeroItems=10&smartSort=true")
    Call<HomeResponse> getHome();

    /**
     * Decodes into the same StoreDetails type as getStoreDetails, but its relative path resolves
     * under the base URL's path rather than the host root.
     */
    @GET("stores/{Id}")
    Call<StoreDetails> getStore(@Path("Id") String storeId);

    /**
     * The parameter is an Integer rather than an int, so a null offset makes Retrofit leave
     * noOfFutureDays out of the query.
     */
    @GET("/notifications")
    Call<List<NotificationResponse>> getNotifications(@Query("noOfFutureDays") Integer offset);

    @GET("shop-plus/earnings")
    Call<ShopPlusEarning> getEarnings(@Header("Cookie") String cookie);

    @GET("shop-plus/highPriorityReward")
    Call<HighPriorityRewardResponse> getHighPriorityRewards(@Header("Cookie") String cookie);

    /**
     * Its slash-prefixed path resolves at the host root, while the no-argument getDiscounts uses a
     * relative path.
     */
    @GET("/discounts")
    Call<List<DiscountGroup>> getDiscounts(@Query("count") int count, @Query("interestlevel") String interestLevel);

    @GET
    @Headers({"X-App-Platform: Android"})
    Call<CustomInfo> getCustomerInfo(@Url String url);
}

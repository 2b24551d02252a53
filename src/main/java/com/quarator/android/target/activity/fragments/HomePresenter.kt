/*
 * Drives the home screen: refreshAll starts one asynchronous Retrofit request per section
 * (categories, hero cards, promo cards, rewards, discounts, recently viewed, recommendations),
 * each behind its own remote-config flag. Each callback filters or maps its result before handing
 * it to the HomeView. Sections are independent, so responses can land in any order and a failure
 * blanks only its own section. The remaining public methods handle taps: they log analytics events
 * and navigate through the NavigationHandler, a URL interceptor chain or the EventBus. Many
 * callbacks check view.isActive() before touching the view, since responses may arrive after the
 * screen has gone.
 */
package com.quarator.android.target.activity.fragments

import android.content.Context
import android.os.Bundle
import android.webkit.CookieManager
import androidx.fragment.app.Fragment
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.analytics.AnalyticsTracker
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.ActiveReward
import com.quarator.android.target.domain.CategoryItem
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.domain.HighPriorityRewardResponse
import com.quarator.android.target.domain.HomeCardItem
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.domain.RecentProduct
import com.quarator.android.target.domain.RecommendationsList
import com.quarator.android.target.domain.Resources
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.models.Preferences
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.stores.StoreLocator
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StoreHoursHelper
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import java.io.IOException
import org.joda.time.Instant
import de.greenrobot.event.EventBus
import org.koin.core.KoinComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The presenter keeps no section data between calls apart from recommendationsShown. Everything
 * displayed comes straight from the latest response, while shared state lives in AppPreferences:
 * recent products, category click counts, cached categories and the nearby store ID.
 */
class HomePresenter(val context: Context, val view: HomeView, private val navigator: NavigationHandler, private val resources: Resources, private val tracker: AnalyticsTracker, private val mainActivity: MainActivity) : KoinComponent {


    /**
     * The service, preferences and store locator are looked up from the Koin container on first
     * access rather than at construction, and the same instance is reused afterwards.
     */
    private val homeApi: TargetService by lazy {
        getKoin().get<TargetService>()
    }

    private val sharedPreferences: AppPreferences by lazy {
        getKoin().get<AppPreferences>()
    }

    private val storeRepository: StoreLocator by lazy {
        getKoin().get<StoreLocator>()
    }

    /**
     * Reset to false whenever a non-empty recommendations list is shown; it is a public var, so
     * code outside the presenter can read and change it.
     */
    var recommendationsShown = false


    /**
     * Both interceptor chains are built once from the constructor context and reused for every
     * hero or category tap, receiving the navigator and the tapped URL.
     */
    private val heroLinkHandler = UrlInterceptorChain.createHeroHandler(context)
    private val categoryLinkHandler = UrlInterceptorChain.createCategoryHandler(context);

    /**
     * Requests run concurrently, so this order is only the order in which they start, not the
     * order in which the view fills. With a flag off, categories are hidden and rewards, recently
     * viewed and recommendations are emptied right away, while hero cards, promo cards and
     * discounts leave the view untouched.
     */
    fun refreshAll() {
        loadInitialCategories()
        loadHomeCards()
        loadPromoCards()
        loadRewards()
        loadDiscounts()
        loadRecentProducts()
        loadRecommendations()
    }

    fun openShopPlus() {
        navigator.startFragment(ProductScannerFragment())
    }

    /**
     * Opens the account page under the stored base URL, then logs a Home screen view and the
     * sign-up event against mainActivity.
     */
    fun onSignUpClick() {
        navigator.openContentPage(sharedPreferences.baseUrl+"/my-account/shop-plus", StringResources.getMessage("MyAccountRewards"))
        tracker.trackScreen(mainActivity, "Home")
        tracker.trackEvent(mainActivity, "Click Signupnow Rewards", "ShopPlus")
    }
    fun onMyRewardsClick() {
        tracker.trackScreen(mainActivity, "Home")
        tracker.trackEvent(mainActivity, "Click Myrewards", "ShopPlus")
        // Posts a fresh Preferences object on the default EventBus for whatever subscriber is
        // registered for that type; this method does not navigate itself.
        EventBus.getDefault().post(Preferences())
    }

    /**
     * Shows the ShopPlus banner through setShopPlusView(list, isEmpty, isLoggedout) in one of
     * three states: a reward list, the empty state, or the logged-out/generic state. The request
     * is sent only when the user is logged in, subscribed to rewards and the banner flag is on;
     * otherwise the generic state appears without a network call.
     */
    private fun loadRewards() {
        val userService = UserService.getInstance(context)
        if (userService.isLoggedIn
                && userService.customerInfo.subscribeToRewards
        ) {
            if (RemoteConfigUtil.getInstance().isShopPlusBannerHomeEnabled()) {
                val targetToken = sharedPreferences.targetToken
                // The token goes out as one preformatted string; for example, token abc becomes
                // targetToken=abc.
                val tokenParam: String = java.lang.String.format("targetToken=%s", targetToken)
                homeApi.getHighPriorityRewards(tokenParam).enqueue(object : Callback<HighPriorityRewardResponse> {

                    override fun onResponse(call: Call<HighPriorityRewardResponse>, response: Response<HighPriorityRewardResponse>) {
                        if (response.isSuccessful) {
                            // A successful response with no body returns without changing the
                            // banner.
                            val rewardResponse = response.body() ?: return
                            // A null data object, or a null or empty reward list, counts as empty
                            // and shows the empty state.
                            if (rewardResponse.body.data?.activeRewardList.isNullOrEmpty()) {
                                view.setShopPlusView(emptyList(), true)
                                Timber.d("ShopplusHomeScreen: No stamps")
                                return
                            } else {
                                Timber.d("ShopplusHomeScreen: %s", rewardResponse.toString())
                                view.setShopPlusView(rewardResponse.body.data?.activeRewardList
                                        ?: return, false)
                                return
                            }
                        } else {
                            // HTTP 403 is handled as a lost session: the user is logged out
                            // locally and the banner switches to the logged-out state. Any other
                            // error code shows the empty state.
                            if (response.code() == 403) {
                                UserService.getInstance(context).logout()
                                Timber.d("ShopplusHomeScreen: User logged out")
                                view.setShopPlusView(emptyList(), false, true)
                                return
                            } else {
                                Timber.d("ShopplusHomeScreen: API failed")
                                view.setShopPlusView(emptyList(), true)
                                return
                            }
                        }

                    }

                    override fun onFailure(call: Call<HighPriorityRewardResponse>, t: Throwable) {
                        // In Moshi, JsonEncodingException extends IOException while
                        // JsonDataException is unchecked, hence the split checks. Only these two
                        // malformed-JSON cases reach the application's onError; other failures are
                        // just logged.
                        if (t is IOException) {
                            if (t is JsonEncodingException) {
                                (context.applicationContext as TargetApplicationInterface).onError(t)
                            }
                        } else if (t is JsonDataException) {
                            (context.applicationContext as TargetApplicationInterface).onError(t)
                        }
                        // Every failure, whether reported or not, ends in the empty banner state.
                        Timber.d("ShopplusHomeScreen: API failed")
                        view.setShopPlusView(emptyList(), true)
                    }

                })
            } else {
                view.setShopPlusView(emptyList(), false, true)
                Timber.d("new toggle disabled, show generic message of shop+")
            }

        } else {
            view.setShopPlusView(emptyList(), false, true)
            Timber.d("ShopplusHomeScreen: User not logged in or not subscribed to shop plus")
        }
    }

    /**
     * Runs only when the offer banner flag is on. A non-2xx response or a failure shows an empty
     * promo list, while a success goes through showPromoCards for filtering.
     */
    private fun loadPromoCards() {
        if (RemoteConfigUtil.getInstance().isHomepageOfferBannerEnabled()) {
            homeApi.getPromoCards().enqueue(object : ApiResponse<List<HomeCardItem>>() {
                override fun onFailure(call: Call<List<HomeCardItem>>, t: Throwable) {
                    Timber.e(t)
                    if (view.isActive()) {
                        view.showPromoCards(emptyList())
                    }
                }

                override fun onResponse(call: Call<List<HomeCardItem>>,
                                        response: Response<List<HomeCardItem>>) {
                    if (response.isSuccessful) {
                        showPromoCards(response.body())
                    } else if (view.isActive()) {
                        view.showPromoCards(emptyList())
                    }
                }
            })
        }
    }

    private fun loadHomeCards() {
        if (RemoteConfigUtil.getInstance().isHomepageHeroCarouselsEnabled()) {
            // Same flow as loadPromoCards, applied to the hero carousel under its own flag and
            // filtered by showHomeCards.
            homeApi.getHomeCards().enqueue(object : ApiResponse<List<HomeCardItem>>() {
                override fun onFailure(call: Call<List<HomeCardItem>>, t: Throwable) {
                    Timber.e(t)
                    if (view.isActive()) {
                        view.showHomeCards(emptyList())
                    }
                }

                override fun onResponse(call: Call<List<HomeCardItem>>,
                                        response: Response<List<HomeCardItem>>) {
                    if (response.isSuccessful) {
                        showHomeCards(response.body())
                    } else if (view.isActive()) {
                        view.showHomeCards(emptyList())
                    }
                }
            })
        }
    }

    /**
     * With the flag off, the section is hidden and no request is made. Otherwise showEmpty is
     * called before the request starts, so it always precedes any showCategoryItems or
     * hideCategories from the callback.
     */
    private fun loadInitialCategories() {
        if (!RemoteConfigUtil.getInstance().isPopularNowCategoriesEnabled()) {
            view.hideCategories()
            return
        }
        view.showEmpty()
        loadCategories()
    }

    private fun loadCategories() {
        // Any failure or non-2xx response hides the section; these callbacks call the view without
        // an isActive() check.
        homeApi.getCategories().enqueue(object : ApiResponse<List<CategoryItem>>() {
            override fun onFailure(call: Call<List<CategoryItem>>, t: Throwable) {
                view.hideCategories()
            }

            override fun onResponse(call: Call<List<CategoryItem>>,
                                    response: Response<List<CategoryItem>>) {
                if (response.isSuccessful) {
                    showCategories(response.body())
                } else {
                    view.hideCategories()
                }
            }
        })
    }

    /**
     * Sends the configured offers card count together with the stored category click-count string.
     * An empty or missing body is handled like an error and shows no discount products.
     */
    private fun loadDiscounts() {
        if (RemoteConfigUtil.getInstance().isOffersEnabled()) {
            val offersCount = RemoteConfigUtil.getInstance().getOffersCardCount()
            homeApi.getDiscounts(offersCount, sharedPreferences.categoryClickCountsString).enqueue(object : ApiResponse<List<DiscountGroup>>() {
                override fun onFailure(call: Call<List<DiscountGroup>>, t: Throwable) {
                    Timber.e("Discount call error: ${t.message}")
                    if (view.isActive()) {
                        view.showDiscountProducts(emptyList())
                    }
                }

                override fun onResponse(call: Call<List<DiscountGroup>>,
                                        response: Response<List<DiscountGroup>>) {
                    // Logs "null" when the body is absent, because size is read through a safe
                    // call.
                    Timber.d("Number of discount group is ${response.body()?.size.toString()}")
                    if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                        showDiscounts(response.body())
                    } else if (view.isActive()) {
                        view.showDiscountProducts(emptyList())
                    }
                }
            })
        }
    }

    /**
     * Sends the encoded recent-product list from preferences. A non-empty response is combined
     * with the stored recent IDs by ProductMapper.mapRecentProducts before display. Failures and
     * error responses clear the section, and with the flag off it is cleared at once.
     */
    private fun loadRecentProducts() {
        if (RemoteConfigUtil.getInstance().isRecentlyViewedEnabled()) {
            homeApi.getRecentProducts(sharedPreferences.recentProductsEncoded).enqueue(object : ApiResponse<List<RecentProduct>>() {
                override fun onFailure(call: Call<List<RecentProduct>>, t: Throwable) {
                    Timber.e(t)
                    view.showRecentProducts(emptyList())
                }

                override fun onResponse(call: Call<List<RecentProduct>>,
                                        response: Response<List<RecentProduct>>) {
                    if (response.isSuccessful) {
                        val products = response.body()
                        if (!products.isNullOrEmpty()) {
                            val recentIds = sharedPreferences.getRecentProducts()
                            val recentProducts = ProductMapper.mapRecentProducts(recentIds, products)
                            if (view.isActive()) {
                                view.showRecentProducts(recentProducts)
                            }
                        } else if (view.isActive()) {
                            view.showRecentProducts(emptyList())
                        }
                    } else {
                        Timber.e("onResponse failed")
                        view.showRecentProducts(emptyList())
                    }
                }
            })
        } else if (view.isActive()) {
            view.showRecentProducts(emptyList())
        }
    }

    private fun loadRecommendations() {
        if (RemoteConfigUtil.getInstance().isRecommendationsOnHomeEnabled()) {
            // Reads the cookies the WebView cookie store holds for the recommendations host and
            // passes them to the request; CookieManager returns null when there are none.
            val cookie = CookieManager.getInstance().getCookie("https://your-account-id.recs.igodigital.com")
            homeApi.getRecommendations(cookie).enqueue(object : Callback<List<RecommendationsList>> {
                override fun onResponse(call: Call<List<RecommendationsList>>,
                                        response: Response<List<RecommendationsList>>) {
                    // A 2xx response with a null body is handled like an error: the view gets an
                    // empty title and an empty list.
                    if (response.isSuccessful && response.body() != null) {
                        showRecommendations(response.body()!!)
                    } else {
                        Timber.e("onResponse failed")
                        view.showRecommendationsList("", emptyList())
                    }
                }

                override fun onFailure(call: Call<List<RecommendationsList>>, t: Throwable) {
                    Timber.e(t)
                    view.showRecommendationsList("", emptyList())
                }
            })
        } else {
            view.showRecommendationsList("", emptyList())
        }
    }

    /**
     * Counts the click per category name in preferences before routing; loadDiscounts later sends
     * sharedPreferences.categoryClickCountsString with its request.
     */
    fun onCategoryClick(url: String, name: String) {
        EventTracker.trackEvent(context, "Click Category", "Home", "category", name)
        sharedPreferences.incrementCategoryClick(name)
        categoryLinkHandler.intercept(context, navigator, WebUrl(url))
    }

    fun onAllStoresClick() {
        EventTracker.trackEvent(context, "Click All Stores", "Home")
        navigator.startFragment(StoreFinderFragment())
    }

    /**
     * The ID travels as a String argument keyed ARG_STORE_ID, so a change to that key has to match
     * the key the fragment reads.
     */
    fun onStoreClick(storeId: String) {
        EventTracker.trackEvent(context, "Click Store", "Home", "Store ID", storeId)
        val fragment: Fragment = StoreFinderFragment()
        val bundle = Bundle()
        bundle.putString("ARG_STORE_ID", storeId)
        fragment.arguments = bundle
        navigator.startFragment(fragment)
    }

    /**
     * Only the stored list is cleared. The visible section is not refreshed here, so it keeps its
     * items until the next load.
     */
    fun clearRecentProducts() {
        sharedPreferences.clearRecentProducts()
        AppUtils.showToast(context, StringResources.getMessage("HomeSectionRecentViewedClearedMsg"))
        EventTracker.trackEvent(context, "RecentlyViewed Clear", "Home")
    }

    /**
     * Tracks the item position and URL as event parameters, then hands the URL to the hero chain.
     */
    fun onHeroCarouselClick(position: Int, url: String) {
        EventTracker.trackEvent(context, "Hero Carousal Click", "Home", "Item Position", position.toString(), "URL", url)
        heroLinkHandler.intercept(context, navigator, WebUrl(url))
    }

    fun onHeroCarouselScrolled() {
        EventTracker.trackEvent(context, "Hero Carousel Scrolled", "Home")
    }

    fun onOffersListClick() {
        EventTracker.trackEvent(context, "OfferScreen List View", "Home")
        navigator.startFragment(OffersFragment())
    }

    fun onNotificationBellClick() {
        EventTracker.trackEvent(context, "Homescreen_notification_Bell_icon", "Home")
        navigator.startFragment(NotificationListFragment())
    }

    /**
     * Opens the details fragment titled with the PDP navigation message, then logs the product
     * code and list position.
     */
    fun onRecentProductClick(product: ProductViewData, position: Int) {
        navigator.startFragment(ProductDetailsFragment.create(context, product, StringResources.getMessage("PDPNavigationBarTitle")))
        EventTracker.trackEvent(context, "RecentlyViewed Clicked", "Home", "Product Code", product.productCode, "Item Position", position.toString())
    }

    fun onRecommendationClick(recommendationTitle: String, product: ProductViewData, position: Int) {
        EventTracker.trackEvent(context, "Recommendation Click", "Home", "Recommendations Title", recommendationTitle,
                "category", product.category, "Position", position.toString())
        navigator.startFragment(ProductDetailsFragment.create(context, product, StringResources.getMessage("PDPNavigationBarTitle")))
    }

    /**
     * The title may be null and is passed to the tracker as it is.
     */
    fun onRecommendationsViewed(recommendationsTitle: String?) {
        EventTracker.trackEvent(context, "Recommendations Viewed", "Home", "Recommendations Title", recommendationsTitle)
    }

    /**
     * Looks up the saved nearby store ID in the local store locator, and does nothing when the
     * view is inactive. If no store matches or location is not ready, the view shows its loading
     * state. Otherwise the name appears at once with an empty opening status, which is replaced
     * when the store details arrive. A failed or empty detail response leaves that first display
     * in place.
     */
    fun openNearbyStore() {
        val storeId = sharedPreferences.getNearbyStoreId()
        val nearbyStore = storeRepository.findStoreById(storeId)
        if (view.isActive()) {
            if (nearbyStore == null || !LocationTracker.isLocationReady(context.applicationContext)) {
                view.showLoading()
            } else {
                view.showStore(nearbyStore.storeId,
                        nearbyStore.name,
                        "")
                homeApi.getStoreDetails(storeId).enqueue(object : Callback<StoreDetails> {
                    override fun onResponse(call: Call<StoreDetails>, response: Response<StoreDetails>) {
                        if (response.isSuccessful && response.body() != null && view.isActive()) {
                            val details = response.body()!!
                            view.showStore(nearbyStore.storeId,
                                    nearbyStore.name,
                                    StoreHoursHelper.getOpeningStatus(context, details, Instant.now()) ?: "")
                        } else {
                            Timber.e("onResponse failed")
                        }
                    }

                    override fun onFailure(call: Call<StoreDetails>, t: Throwable) {
                        Timber.e(t)
                    }
                })
            }
        }
    }


    /**
     * Caches the raw list as JSON in preferences, then chooses what to display. Categories with a
     * non-empty display order plus a url and title come first, sorted by numeric order and capped
     * at the remote-config maximum. If none qualify, the first maximum-many categories with url
     * and title are shown in server order. A null or empty list hides the section.
     */
    fun showCategories(categories: List<CategoryItem>?) {
        if (!categories.isNullOrEmpty()) {
            val maxNumOfCategory = RemoteConfigUtil.getInstance().getMaxCategoriesOnHomepage()
            // The cache is cleared and rewritten as a whole, so it always matches the last
            // non-empty response.
            sharedPreferences.clearCategories()
            val moshi = ShopUtils.getKoin().get<Moshi>()
            val adapter: JsonAdapter<List<*>> = moshi.adapter(List::class.java)!!.lenient()
            sharedPreferences.setCategories(adapter.toJson(categories))
            val categoriesOnlyDisplayHomeScreen = ArrayList<CategoryItem>()
            for (category in categories) {
                if ((category.displayOrderForMobileApp != null)
                        && category.displayOrderForMobileApp != ""
                        && category.url != null
                        && category.title != null) {
                    categoriesOnlyDisplayHomeScreen.add(category)
                }
            }
            val noNullCategories = ArrayList<CategoryItem>()
            for (category in categories) {
                if (category.url != null && category.title != null) {
                    noNullCategories.add(category)
                }
            }
            if (categoriesOnlyDisplayHomeScreen.isEmpty()) {
                view.showCategoryItems(noNullCategories.take(maxNumOfCategory))
            } else {
                // The display-order values are compared as numbers, so "2" sorts before "10".
                val sortedCategories = categoriesOnlyDisplayHomeScreen.sortedWith(compareBy {it.displayOrderForMobileApp!!.toIntOrNull()})
                // With a maximum of 6 and 9 sorted items, the first 6 are shown; with 4 items, all
                // 4 are.
                val finalCategoryList = if (sortedCategories.size > maxNumOfCategory) {
                    sortedCategories.take(maxNumOfCategory)
                } else {
                    sortedCategories
                }
                view.showCategoryItems(finalCategoryList)
            }
        } else {
            view.hideCategories()
        }
    }

    /**
     * Keeps only cards that have both an image and a URL, preserving their order; a null list
     * shows an empty section. Each += on the read-only list builds a new list.
     */
    fun showPromoCards(cards: List<HomeCardItem>?) {
        var displayedCards = emptyList<HomeCardItem>()
        if (cards == null) {
            if (view.isActive()) {
                view.showPromoCards(displayedCards)
            }
        } else {
            for (card in cards) {
                if (!(card.image == null || card.url == null)) {
                    displayedCards += card
                }
            }
            if (view.isActive()) {
                view.showPromoCards(displayedCards)
            }
        }
    }

    /**
     * Same image-and-URL filter as showPromoCards, applied to the hero carousel.
     */
    fun showHomeCards(cards: List<HomeCardItem>?) {
        var displayedCards = emptyList<HomeCardItem>()
        if (cards == null) {
            if (view.isActive()) {
                view.showHomeCards(displayedCards)
            }
        } else {
            for (card in cards) {
                if (!(card.image == null || card.url == null)) {
                    displayedCards += card
                }
            }
            if (view.isActive()) {
                view.showHomeCards(displayedCards)
            }
        }
    }

    /**
     * Flattens all groups into one list of valid products and stamps each with its group's
     * category. The products are changed in place, and onOfferClick later reports that category.
     * For example, group A with 2 valid products and group B with 1 give 3 products, the first two
     * tagged A.
     */
    fun showDiscounts(discounts: List<DiscountGroup>?) {
        val discountProducts = if (discounts != null && !discounts.isEmpty()) {
            val products = ArrayList<ProductViewData>()
            for (group in discounts) {
                for (productViewData in group.products) {
                    if (productViewData.isValid) {
                        productViewData.category = group.category
                        products.add(productViewData)
                    }
                }
            }
            products
        } else {
            emptyList()
        }
        if (view.isActive()) {
            view.showDiscountProducts(discountProducts)
        }
    }


    /**
     * Only the first list in the response is used. When it has items, an availability event is
     * logged, recommendationsShown is reset and the items are mapped to product data, with a
     * default message replacing a missing title. An empty or itemless response leaves the view
     * untouched.
     */
    fun showRecommendations(recommendationsResponse: List<RecommendationsList>) {
        var recommendationsTitle: String
        val recommendations = recommendationsResponse.firstOrNull()
        if (recommendations != null && recommendations.items?.isNotEmpty() == true) {
            EventTracker.trackEvent(context, "Recommendations Available", "Home")
            recommendationsShown = false

            var recommendedProducts = ProductMapper.mapRecommendedProducts(recommendations.items)
            if (view.isActive()) {
                recommendationsTitle = if (recommendations.title != null) {
                    recommendations.title
                } else {
                    StringResources.getMessage("RecommendedProductsDefaultTitle")
                }
                view.showRecommendationsList(recommendationsTitle, recommendedProducts)
            }
        }
    }

    /**
     * Logs the category stamped by showDiscounts and the tap position, then opens the product
     * details.
     */
    fun onOfferClick(product: ProductViewData, position: Int) {
        EventTracker.trackEvent(context, "OfferHome Top Click", "Home", "category", product.category, "Position", position.toString())
        navigator.startFragment(ProductDetailsFragment.create(context, product, StringResources.getMessage("PDPNavigationBarTitle")))
    }

    /**
     * Opens the banner's button URL as a content page titled with the Alert message. bannerMessage
     * and its buttonUrl must be non-null here, as the !! throws otherwise.
     */
    fun showAlertForBanner() {
        navigator.openContentPage(resources.bannerMessage?.buttonUrl!!,StringResources.getMessage("Alert") )
        tracker.trackScreen(mainActivity, "Home")
    }

    /**
     * The screen implements this interface, and isActive() tells the presenter whether it may
     * still update the UI. In setShopPlusView, isEmpty selects the empty state and isLoggedout,
     * false by default, selects the logged-out or generic state.
     */
    interface HomeView {
        fun showStore(id: String, name: String, openingStatus: String)
        fun showEmpty()
        fun showRecentProducts(products: List<ProductViewData>)
        fun showCategoryItems(displayedCategoryList: List<CategoryItem>)
        fun hideCategories()
        fun showDiscountProducts(discountProducts: List<ProductViewData>)
        fun isActive(): Boolean
        fun showPromoCards(displayedCards: List<HomeCardItem>)
        fun showHomeCards(displayedCards: List<HomeCardItem>)
        fun showRecommendationsList(recommendationsTitle: String, recommendedProducts: List<ProductViewData>)
        fun showLoading()
        fun setShopPlusView(list: List<ActiveReward>, isEmpty: Boolean, isLoggedout: Boolean = false)
    }

}

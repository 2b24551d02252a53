/*
 * Builds the home screen from one inflated layout and leaves data decisions to a HomePresenter
 * created in onCreateView; the presenter answers through the HomeView methods, and each of these
 * looks its views up again with findViewById. Lifecycle order matters: onCreate fetches the
 * activity-scoped notification view model, onCreateView creates the presenter and scrolling
 * behaviour, and onViewCreated wires click, touch and inset listeners and applies remote-config
 * visibility before it calls refreshAll. onResume registers the search view with EventBus and
 * starts the location, ready-state and unread-count observers, and onPause undoes the EventBus and
 * location ones. Remote config sets each section's first visibility, and later calls set it again
 * from whether the list the presenter sends is empty.
 */
package com.quarator.android.target.activity.fragments

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.productscanner.NotificationViewModel as NotificationsViewModel
import com.quarator.android.target.analytics.AnalyticsTracker
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.ActiveReward
import com.quarator.android.target.domain.CategoryItem
import com.quarator.android.target.domain.HomeCardItem
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.support.AppResources
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.BannerView
import com.quarator.android.target.views.HomeCardRecyclerView
import com.quarator.android.target.views.HomeStoreDetailsView
import com.quarator.android.target.views.PopularProductCardRecyclerView as ProductCardRecyclerView
import com.quarator.android.target.views.SearchView
import com.quarator.android.target.views.ShopPlusView
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.search.SearchViewCallback
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageClickListener
import com.synnapps.carouselview.ImageListener
import de.greenrobot.event.EventBus
import timber.log.Timber

/**
 * Home screen driven by HomePresenter through HomeView. Every show/hide callback goes through
 * requireView(), which throws once the view is gone, so the presenter should check
 * isActive() before calling in.
 */
class HomeFragment : BaseToolbarFragment(), SearchViewCallback, HomePresenter.HomeView {

    /**
     * Assigned in onCreateView before the layout is inflated. It is public so
     * CategoryClickListener can forward category taps to it.
     */
    lateinit var presenter: HomePresenter
    /**
     * Runs on every scroll of the view tree once showRecommendationsList attaches it. The first
     * time any part of the recommendations list is on screen, it reports the list as viewed. The
     * presenter's recommendationsShown flag stops later scrolls from reporting again.
     */
    private var scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {

        val scrollBounds = Rect()
        requireView().findViewById<NestedScrollView>(R.id.scrollView)?.getHitRect(scrollBounds)

        val recommendationsView = requireView().findViewById<ProductCardRecyclerView>(R.id.recommendationsView)
        if (recommendationsView != null && recommendationsView.getLocalVisibleRect(scrollBounds)) {
            if (!presenter.recommendationsShown) {
                presenter.recommendationsShown = true
                // recommendationsTitle holds the last non-empty title passed to
                // showRecommendationsList, so the event names the list currently shown.
                presenter.onRecommendationsViewed(recommendationsTitle)
            }
        }
    }
    /**
     * Set only when a non-empty recommendation list arrives; an empty list leaves the previous
     * title in place.
     */
    private var recommendationsTitle: String? = null
    /**
     * True once scrollChangedListener is on the current scroll view's tree observer, so repeated
     * showRecommendationsList calls add it only once.
     */
    private var recommendationsScrollAttached = false
    /**
     * Latest hero list from showHomeCards. heroImageListener reads it to find each page's image by
     * position.
     */
    private var heroItems: List<HomeCardItem>? = null
    /**
     * Obtained in onCreate with the activity as owner, so any other fragment that asks the same
     * activity for this view model shares the instance.
     */
    private lateinit var notificationViewModel: NotificationsViewModel

    override fun onStop() {
        super.onStop()
        // Drops every runnable and message still queued on handler so none runs after the fragment
        // stops; a null token matches all of them.
        handler.removeCallbacksAndMessages(null)
    }

    override fun showStore(storeId: String, storeName: String, storeOpeningHours: String) {
        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).setStore(storeId, storeName, storeOpeningHours)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top bar gets top padding equal to the status-bar inset and the spacer gets that
        // height. The two requestApplyInsets calls below make both listeners run even if insets
        // were dispatched before they were set.
        requireView().findViewById<AppBarLayout>(R.id.topBar).setOnApplyWindowInsetsListener(TopInsetPaddingListener)
        requireView().findViewById<ShimmerFrameLayout>(R.id.heroShimmer).apply {
            layoutParams = layoutParams.apply {
                // Sizes the shimmer placeholder with the same formula heroImageListener uses for
                // the carousel, so the space matches when showHomeCards swaps the shimmer for real
                // images.
                height = computeCarouselHeight()
            }
            // Hidden entirely when hero carousels are off in remote config; otherwise it stays
            // until showHomeCards hides it.
            visibility = if (RemoteConfigUtil.getInstance().isHomepageHeroCarouselsEnabled()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<HomeCardRecyclerView>(R.id.dealsRecyclerView).apply {
            // The first visibility of the deals list and heading follows the offers flag;
            // showPromoCards later sets both again from whether its list is empty.
            visibility = if (RemoteConfigUtil.getInstance().isOffersEnabled()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.dealsHeading).apply {
            visibility = if (RemoteConfigUtil.getInstance().isOffersEnabled()) View.VISIBLE else View.GONE
        }
        requireView().findViewById<View>(R.id.statusBarSpace).setOnApplyWindowInsetsListener(StatusBarSpaceListener)
        //setup toolbar
        ViewCompat.requestApplyInsets(requireView().findViewById<AppBarLayout>(R.id.topBar))
        ViewCompat.requestApplyInsets(requireView().findViewById<View>(R.id.statusBarSpace))

        requireView().findViewById<ImageView>(R.id.headerSearchButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.trackEvent(context, "Search Uplift Clicked Search Icon", "Home")
                navigator.switchFragment(SearchFragment())
            }
        })

        requireView().findViewById<HomeCardRecyclerView>(R.id.dealsRecyclerView).setItemClickListener(object : HomeCardRecyclerView.ItemClickListener {
            override fun onItemClick(position: Int, itemUrl: String) {
                EventTracker.trackEvent(context, "offer_banner_click", "Home")
                // Deals taps reuse the hero carousel click path with the tapped position and item
                // url.
                presenter.onHeroCarouselClick(position, itemUrl)
            }
        })
        // Returning false leaves the event unconsumed, so the list still scrolls normally. Only
        // the finger lift (ACTION_UP) is reported as a carousel scroll.
        requireView().findViewById<HomeCardRecyclerView>(R.id.dealsRecyclerView).setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                presenter.onHeroCarouselScrolled()
            }
            false
        }

        requireView().findViewById<ImageView>(R.id.headerScanBacodeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.trackEvent(context, "homescreen_scan_barcode_click", "Home")
                presenter.openShopPlus()
            }
        })

        requireView().findViewById<TextView>(R.id.exploreMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.trackEvent(context, "Clicked Explore More Categories", "Home")
                navigator.switchFragment(CategoryFragment())
            }
        })

        // With the image carousel flag off, the offers section starts hidden; a later non-empty
        // showDiscountProducts call still makes it visible.
        if (!RemoteConfigUtil.getInstance().isImageCarouselPlpEnabled()) {
            hideOffersSection()
        }

        // hideCategories and showEmpty toggle the same two views, so a later showEmpty call shows
        // the categories again.
        if (!RemoteConfigUtil.getInstance().isPopularNowCategoriesEnabled()) {
            hideCategories()
        }

        // This spinner stays visible until setShopPlusView hides it in whichever branch runs.
        requireView().findViewById<ConstraintLayout>(R.id.shopPlusViewConstraintLayout)?.setVisibility(View.VISIBLE)
        requireView().findViewById<ProgressBar>(R.id.shopPlusView_progress)?.setVisibility(View.VISIBLE)

        //texts
        requireView().findViewById<TextView>(R.id.categoriesHeading).text = StringResources.getMessage("HomePopularCategoriesTitle")
        requireView().findViewById<TextView>(R.id.exploreMore).text = StringResources.getMessage("HomePopularCategoriesExploreMore")
        requireView().findViewById<TextView>(R.id.dealsHeading).text = StringResources.getMessage("DealNavigationBarTitle")
        // Headings are fetched by message key when the view is created; showDiscountProducts sets
        // the offers heading again.
        requireView().findViewById<TextView>(R.id.offersHeading).text = StringResources.getMessage("HomeSectionCatalogueOfferTitle")
        requireView().findViewById<AppCompatTextView>(R.id.moreOffersText).text = StringResources.getMessage("HomeSeeMoreOffers")

        // The fragment receives the search callbacks; the search view itself is registered with
        // EventBus only between onResume and onPause.
        requireView().findViewById<SearchView>(R.id.search_view).setSearchViewCallback(this)
        requireView().findViewById<ImageButton>(R.id.searchBackButton).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.search_magnify_icon).visibility = View.INVISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.moreOffersButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.onOffersListClick()
            }
        })

        requireView().findViewById<Button>(R.id.endpointConfigButton).setVisibility(
            if ("production" == "dev" || "production" == "qa") View.VISIBLE else View.GONE)
        requireView().findViewById<Button>(R.id.endpointConfigButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                navigator.switchFragment(DeveloperSettingsFragment())
            }
        })

        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).setListener(object : HomeStoreDetailsView.DetailsListener {
            override fun onAllStoresSelected() {
                presenter.onAllStoresClick()
            }

            override fun onStoreSelected(storeId: String) {
                presenter.onStoreClick(storeId)
            }
        })

        requireView().findViewById<BannerView>(R.id.bannerView).setAppResourcesParser(AppResources(requireContext()))
        requireView().findViewById<BannerView>(R.id.bannerView).setListener(object : BannerView.BannerListener {
            override fun onBannerClick() {
                presenter.showAlertForBanner()
            }
        })

        // Called only after every listener above is wired and the initial visibilities are set, so
        // whatever the presenter shows in response lands on configured views.
        presenter.refreshAll()

        requireView().findViewById<ImageView>(R.id.headerNotificationButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.onNotificationBellClick()
            }
        })
    }

    /**
     * Called from each onResume. With notifications enabled, it shows the bell area and mirrors
     * the view model's unread count onto it, bound to the view lifecycle. With them disabled, it
     * hides the area and drops this view's observers on the count.
     */
    private fun setupNotificationBadge() {
        if (RemoteConfigUtil.getInstance().isNotificationsEnabled()) {
            requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).showNotifications()

            notificationViewModel.unreadCount.observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(t: Int?) {
                    // Example: 150 shows the ninetynine_plus string and 7 shows "7". Zero or a
                    // negative count hides the badge and returns early, so showUnreadCount is
                    // skipped.
                    if (t!! > 99) {
                        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView)
                            .setNotificationUnreadCount(getString(R.string.ninetynine_plus))
                    } else if (t > 0) {
                        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView)
                            .setNotificationUnreadCount(t.toString())
                    } else {
                        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).hideUnreadCount()
                        return
                    }

                    requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).showUnreadCount()
                }
            })
        } else {
            requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).hideNotifications()
            notificationViewModel.unreadCount.removeObservers(viewLifecycleOwner)
        }
    }

     /**
      * Makes the category header and container visible again, toggling the same two views as
      * hideCategories.
      */
     override fun showEmpty() {
        requireView().findViewById<RelativeLayout>(R.id.homeCategoriesLayout)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.categoriesContainer)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AndroidViewModelFactory needs the Application. Scoping to requireActivity() returns the
        // existing instance if the activity already created one.
        val notificationViewModelFactory = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        notificationViewModel = ViewModelProvider(requireActivity(), notificationViewModelFactory)[NotificationsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created before the presenter and the layout, so restoreScrollingBehaviour has a
        // behaviour to assign; each new view gets a new one.
        this.scrollingViewBehaviour = AppBarLayout.ScrollingViewBehavior()
        // Each view gets a new presenter, so its state, including recommendationsShown, starts
        // from the constructor's values whenever the view is recreated. The cast assumes the host
        // activity is a MainActivity.
        presenter = HomePresenter(requireContext(),
            this,
            navigator,
            AppResources(requireContext()).resources,
            AnalyticsTracker(requireContext()),
            parentActivity as MainActivity)
        return layoutInflater.inflate(R.layout.fragment_home, container, false)
    }

     override fun showPromoCards(items: List<HomeCardItem>) {
        requireView().findViewById<HomeCardRecyclerView>(R.id.dealsRecyclerView).setHomeCards(items)
        // The list and heading visibility depend only on whether items is empty; an empty list
        // hides both, whatever the offers flag said.
        requireView().findViewById<HomeCardRecyclerView>(R.id.dealsRecyclerView).visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.dealsHeading).visibility =  if (items.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun hideSearch() {
        // hideSearch, startFragment, openFragment and showsCustomTitle share these three steps:
        // assign the scroll behaviour, hide the search layout and show the top bar.
        restoreScrollingBehaviour()
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(R.id.topBar).visibility = View.VISIBLE
    }

    override fun startFragment(fragmentToStart: BaseToolbarFragment) {
        restoreScrollingBehaviour()
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(R.id.topBar).visibility = View.VISIBLE
        pushFragment(fragmentToStart)
    }

    override fun showHomeCards(items: List<HomeCardItem>) {
        // Real cards replace the shimmer placeholder even when items is empty; in that case the
        // carousel is also hidden at the end of this method.
        requireView().findViewById<ShimmerFrameLayout>(R.id.heroShimmer).visibility = View.GONE
        // Stored before the page count is set, because heroImageListener reads this field, not the
        // items parameter, to find each page's image.
        heroItems = items
        requireView().findViewById<CarouselView>(R.id.heroCarouselView).setImageListener(heroImageListener)
        // One page per item; with zero items the carousel ends up hidden.
        requireView().findViewById<CarouselView>(R.id.heroCarouselView).pageCount = items.size
        requireView().findViewById<CarouselView>(R.id.heroCarouselView).setImageClickListener(object : ImageClickListener {
            override fun onClick(position: Int) {
                // Looks up the url in the list captured by this call; a tap on an item with no url
                // is ignored.
                val url = items[position].url
                if (url != null) {
                    presenter.onHeroCarouselClick(position, url)
                }
            }
        })
        requireView().findViewById<CarouselView>(R.id.heroCarouselView).visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the EventBus register in onResume, so the search view is registered only
        // while the fragment is resumed.
        EventBus.getDefault().unregister(requireView().findViewById<SearchView>(R.id.search_view))
        // onResume observes these again.
        LocationTracker.stopObserving(viewLifecycleOwner, requireContext())
        LocationTracker.readyState.removeObservers(viewLifecycleOwner)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener went with the old view; the next recommendations attach it again.
        recommendationsScrollAttached = false
    }

    override fun showRecommendationsList(title: String, recommendations: List<ProductViewData>) {
        // Example: an empty list hides the heading and the list but keeps the earlier
        // recommendationsTitle. A list of three products stores the title, shows both views and
        // binds the products.
        if (recommendations.isEmpty()) {
            requireView().findViewById<TextView>(R.id.recommendationsHeading)?.visibility = View.GONE
            requireView().findViewById<ProductCardRecyclerView>(R.id.recommendationsView)?.visibility = View.GONE
        } else {
            recommendationsTitle = title

            requireView().findViewById<TextView>(R.id.recommendationsHeading)?.visibility = View.VISIBLE
            requireView().findViewById<ProductCardRecyclerView>(R.id.recommendationsView)?.visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.recommendationsHeading)?.text = title
            // Checked so that repeated non-empty lists do not add the listener again to this
            // view's observer.
            if (!recommendationsScrollAttached) {
                recommendationsScrollAttached = true
                requireView().findViewById<NestedScrollView>(R.id.scrollView).viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
            }
            requireView().findViewById<ProductCardRecyclerView>(R.id.recommendationsView).setProducts(
                recommendations,
                viewLifecycleOwner,
                object : ProductCardRecyclerView.ProductClickListener {
                    override fun onProductClick(product: ProductViewData, position: Int) {
                        // The click reports the title captured for this list, along with the
                        // product and its position.
                        presenter.onRecommendationClick(title, product, position)
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(requireView().findViewById<SearchView>(R.id.search_view))

        // Bound to viewLifecycleOwner and removed in onPause. Loading does nothing. Searching,
        // unavailable and every denied-permission state only put the store details view into its
        // loading look. A granted permission also starts location observation, and an available
        // location is only logged.
        LocationTracker.locationState.observe(viewLifecycleOwner, object : Observer<LazyValue<out LocationState>> {
            override fun onChanged(lazyState: LazyValue<out LocationState>) {
                val state = lazyState.value
                Timber.i("%s %s", "HomeFragment LocationState:", state.toString())
                when {
                    state == LocationState.Loading -> {
                        //do nothing
                    }
                    state == LocationState.Searching || state == LocationState.LocationResult.Unavailable.ServicesDisabled || state == LocationState.LocationResult.Unavailable.Timeout || state == LocationState.PermissionState.PermissionDenied.DeniedForever || state == LocationState.PermissionState.PermissionDenied.DeniedOnce || state == LocationState.PermissionState.PermissionDenied.DeniedWithRationale -> showLoading()
                    state == LocationState.PermissionState.PermissionGranted -> {
                        showLoading()
                        LocationTracker.observeLocation(
                            viewLifecycleOwner,
                            requireActivity(),
                            "Home")
                    }
                    state is LocationState.LocationResult.Available -> Timber.i("%s Location ready %f %f",
                        "HomeFragment LocationState:",
                        state.location.latitude,
                        state.location.longitude)
                }
            }
        })
        // Starts location observation right away, apart from the state callback above, which
        // starts it again when permission is granted.
        LocationTracker.observeLocation(
            viewLifecycleOwner,
            requireActivity(),
            "Home")
        // A true ready state asks the presenter to open the nearby store; false does nothing.
        // onPause removes this observer.
        LocationTracker.readyState.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(updateNearestStore: Boolean?) {
                if (updateNearestStore!!) {
                    presenter.openNearbyStore()
                }
            }
        })

        // Runs on every resume, after the location observers are set up.
        setupNotificationBadge()
    }

    /**
     * Branch order sets priority: showFindOutMore wins over showStamps, only that first branch
     * binds with true, and only the final branch passes activeRewardList. Example: showFindOutMore
     * false and showStamps true binds with false and an empty list, and routes taps to
     * onMyRewardsClick.
     */
    override fun setShopPlusView(
        activeRewardList: List<ActiveReward>,
        showStamps: Boolean,
        showFindOutMore: Boolean
    ) {

        if (showFindOutMore) {
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.visibility = View.VISIBLE
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.setListener(object : ShopPlusView.ShopPlusListener {
                override fun onClick() {
                    EventTracker.trackEvent(context, "Target Shop Plus Findoutmore", "ShopPlus")
                    presenter.onSignUpClick()
                }
            })
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.bind(true, emptyList(), activity)
            requireView().findViewById<ProgressBar>(R.id.shopPlusView_progress)?.visibility = View.GONE
        } else if (showStamps) {
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.visibility = View.VISIBLE
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.setListener(object : ShopPlusView.ShopPlusListener {
                override fun onClick() {
                    EventTracker.trackEvent(context, "Target Shop Plus Viewmystamps", "ShopPlus")
                    presenter.onMyRewardsClick()
                }
            })
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.bind(false, emptyList(), activity)
            requireView().findViewById<ProgressBar>(R.id.shopPlusView_progress)?.visibility = View.GONE
        } else {
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.visibility = View.VISIBLE
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.setListener(object : ShopPlusView.ShopPlusListener {
                override fun onClick() {
                    EventTracker.trackEvent(context, "Target Shop Plus Viewmyrewards", "ShopPlus")
                    presenter.onMyRewardsClick()
                }
            })
            requireView().findViewById<ShopPlusView>(R.id.shopPlusView)?.bind(false, activeRewardList, activity)
            requireView().findViewById<ProgressBar>(R.id.shopPlusView_progress)?.visibility = View.GONE
        }
    }

    override fun showsCustomTitle(): Boolean {
        // Returns true only when it closed a visible search layout, after assigning the scroll
        // behaviour and showing the top bar; otherwise nothing changes and it returns false.
        if ((requireView().findViewById<View>(R.id.searchLayout) as LinearLayout?)?.visibility == View.VISIBLE) {
            restoreScrollingBehaviour()
            requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
            requireView().findViewById<AppBarLayout>(R.id.topBar).visibility = View.VISIBLE
            return true
        }
        return false
    }

    override fun openFragment(fragment: BaseToolbarFragment) {
        restoreScrollingBehaviour()
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(R.id.topBar).visibility = View.VISIBLE
        pushFragment(fragment)
    }

    override fun getPageTitle(): String {
        // Always the constant "Home" from screenName.
        return screenName
    }

    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {
        // Only the title text is set; the toolbar argument is not used here.
        view?.title?.text = StringResources.getMessage("BrowseNavigationBarTitle")
    }

    override fun showRecentProducts(products: List<ProductViewData>) {
        if (products.isEmpty()) {
            updateRecentlyViewedVisibility(false)
        } else {
            updateRecentlyViewedVisibility(true)
            // Tapping clear empties the presenter's list and hides the section right away, without
            // waiting for another showRecentProducts call.
            requireView().findViewById<ConstraintLayout>(R.id.clearRecentlyViewedButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    presenter.clearRecentProducts()
                    updateRecentlyViewedVisibility(false)
                }
            })

            // The heading text is read from remote config on each non-empty call.
            requireView().findViewById<TextView>(R.id.recentlyViewedHeading).text =
                RemoteConfigUtil.getInstance().getRecentlyViewedTitle()
            requireView().findViewById<ProductCardRecyclerView>(R.id.recentlyViewedView).setProducts(
                products,
                viewLifecycleOwner,
                object : ProductCardRecyclerView.ProductClickListener {
                    override fun onProductClick(product: ProductViewData, position: Int) {
                        presenter.onRecentProductClick(product, position)
                    }
                })
        }
    }

    override fun showCategoryItems(items: List<CategoryItem>) {
        // Clears the previous rows first, so each call replaces the whole category list instead of
        // appending to it.
        requireView().findViewById<LinearLayout>(R.id.categoriesContainer)?.removeAllViews()
        for (categoryItem in items) {
            // Rows are skipped while the fragment has no context, since context is null when it is
            // not attached.
            context?.let {
                // Inflated against the container so its layout params apply, but with attachToRoot
                // false; addView below attaches it.
                val view: View = LayoutInflater.from(it).inflate(
                    R.layout.home_category_view,
                    requireView().findViewById<View>(R.id.categoriesContainer) as LinearLayout?,
                    false)
                view.findViewById<TextView>(R.id.titleView).text = categoryItem.title
                val request = Picasso.get().load(categoryItem.image)
                // The placeholder shows until Picasso finishes loading the category image.
                request.placeholder(R.mipmap.placeholder_product)
                request.into(view.findViewById(R.id.imageView) as ImageView?)
                // CategoryClickListener forwards the tap to presenter.onCategoryClick with this
                // item's url and title.
                view.setOnClickListener(CategoryClickListener(categoryItem, this@HomeFragment))
                requireView().findViewById<LinearLayout>(R.id.categoriesContainer)?.addView(view)
            }
        }
    }

    override fun hideCategories() {
        requireView().findViewById<RelativeLayout>(R.id.homeCategoriesLayout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.categoriesContainer)?.visibility = View.GONE
    }

    /**
     * Shows or hides the recently viewed heading and list together; the clear-button text is set
     * only when showing.
     */
    private fun updateRecentlyViewedVisibility(visible: Boolean) {
        if (visible) {
            requireView().findViewById<ConstraintLayout>(R.id.recentlyViewedHeadingContainer)?.visibility = View.VISIBLE
            requireView().findViewById<ProductCardRecyclerView>(R.id.recentlyViewedView)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.clearRecentlyViewedText)?.text =
                StringResources.getMessage("HomeSectionRecentViewedClearButton")
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.recentlyViewedHeadingContainer)?.visibility = View.GONE
            requireView().findViewById<ProductCardRecyclerView>(R.id.recentlyViewedView)?.visibility = View.GONE
        }
    }

    fun hideScanBarcodeButton() {
        requireView().findViewById<ImageView>(R.id.headerScanBacodeButton).visibility = View.GONE
    }

    /**
     * Created when the fragment is constructed; onStop clears everything queued on it.
     */
    private val handler = Handler()
    override fun showDiscountProducts(offers: List<ProductViewData>) {
        // Example: zero offers hides the section. Any offers show the section and the more-offers
        // button and bind the list.
        if (offers.isEmpty()) {
            hideOffersSection()
        } else {
            showOffersSection()
            requireView().findViewById<TextView>(R.id.offersHeading)?.text = StringResources.getMessage("HomeSectionCatalogueOfferTitle")
            requireView().findViewById<ConstraintLayout>(R.id.moreOffersButton)?.visibility = View.VISIBLE

            requireView().findViewById<ProductCardRecyclerView>(R.id.homeOffersView)
                .setProducts(offers, viewLifecycleOwner, object : ProductCardRecyclerView.ProductClickListener {
                    override fun onProductClick(product: ProductViewData, position: Int) {
                        presenter.onOfferClick(product, position)
                    }
                })
        }
    }

    override fun isActive(): Boolean {
        // A view exists only from onCreateView returning until onDestroyView, so this is false
        // before and after that span.
        return view != null
    }

    override fun showLoading() {
        requireView().findViewById<HomeStoreDetailsView>(R.id.storeDetailsView).showLoading()
    }

    private fun computeCarouselHeight(): Int {
        // Takes the full screen width from system resources, subtracts 32 pixels and divides by
        // 0.98, so the height comes out slightly larger than that width. Example: 1080 px gives
        // 1048 / 0.98 = 1069.39, truncated to 1069.
        val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels - 32
        val ratio = 0.98
        return (screenWidth / ratio).toInt()
    }

    private fun hideOffersSection() {
        requireView().findViewById<LinearLayout>(R.id.offersSection)?.visibility = View.GONE
    }

    private fun showOffersSection() {
        requireView().findViewById<LinearLayout>(R.id.offersSection)?.visibility = View.VISIBLE
    }

    /**
     * Set in onCreateView; restoreScrollingBehaviour assigns it to the scroll view's coordinator
     * layout params.
     */
    lateinit var scrollingViewBehaviour: AppBarLayout.ScrollingViewBehavior
    private val screenName = "Home"
    /**
     * Each time the carousel binds a page, it resets the carousel height with
     * computeCarouselHeight and loads that position's image from heroItems into the page's
     * ImageView.
     */
    private val heroImageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, imageView: ImageView) {
            val lp = requireView().findViewById<CarouselView>(R.id.heroCarouselView).layoutParams
            lp.height = computeCarouselHeight()
            requireView().findViewById<CarouselView>(R.id.heroCarouselView).layoutParams = lp
            with(Picasso.get()) { load(heroItems?.get(position)?.image).into(imageView)  }
        }
    }

    private fun restoreScrollingBehaviour() {
        // The cast assumes the scroll view's parent is a CoordinatorLayout. requestLayout on the
        // coordinator makes the newly assigned behaviour take part in the next layout pass.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)?.let {
            (it.layoutParams as CoordinatorLayout.LayoutParams).behavior = scrollingViewBehaviour
        }
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout)?.requestLayout()
    }
}

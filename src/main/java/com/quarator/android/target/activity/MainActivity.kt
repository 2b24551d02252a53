/*
 * Hosts the app's five-tab shopping navigation, where a bottom bar drives a FragNavController
 * whose root fragment for each tab comes from bottomBarItems through RootFragListener. onCreate
 * builds the tab list, registers with EventBus, sets up the bar and the controller, then passes
 * any launch URL to the URL interceptor chain. Basket, favourites and account badges are refreshed
 * from stored preferences on resume and from EventBus events handled on the main thread, all
 * formatted by updateBadge. Fragment navigation requests go through startFragment, which switches
 * tabs for root fragment classes and otherwise pushes or replaces on the current tab's stack.
 * EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.quarator.android.target.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.quarator.android.target.R
import com.quarator.android.target.activity.fragments.AccountFragment
import com.quarator.android.target.activity.fragments.BaseToolbarFragment as BaseFragment
import com.quarator.android.target.activity.fragments.BasketFragment
import com.quarator.android.target.activity.fragments.CategoryFragment
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.activity.fragments.FavouriteProductsFragment
import com.quarator.android.target.activity.fragments.FavouritesFragment
import com.quarator.android.target.activity.fragments.HomeFragment
import com.quarator.android.target.activity.fragments.ProductDetailsFragment
import com.quarator.android.target.activity.fragments.TargetShopPlusFragment as ShopPlusFragment
import com.quarator.android.target.activity.fragments.WebPageFragment
import com.quarator.android.target.activity.productscanner.StatusViewModel as MainActivityViewModel
import com.quarator.android.target.analytics.EventTracker as AnalyticsTracker
import com.quarator.android.target.app.ScreenListener
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.models.IntHolder as FavouritesCountEvent
import com.quarator.android.target.event.PermissionsChangedEvent
import com.quarator.android.target.models.Voucher as RemoveMyAccountBadgeEvent
import com.quarator.android.target.models.Preferences as ShowShopPlusRewardsEvent
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.stores.TargetService as GatewayInterface
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.utils.LinkUtils
import com.quarator.android.target.utils.PermissionUtils
import com.quarator.android.target.support.AppPreferences as Preferences
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.WebViewCallback
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import de.greenrobot.event.EventBus
import org.apache.commons.lang3.StringUtils
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Main shopping navigation activity.
 */
open class MainActivity : AppCompatActivity(), NavigationHandler, ScreenListener {

    /**
     * Set up in onCreate; onStart, onSaveInstanceState, the event handlers and back handling all
     * read it, so they depend on onCreate having run first.
     */
    private lateinit var navController: FragNavController
    /**
     * Slide animations with state loss allowed; used for every push, replace and pop, while tab
     * switches build their own options without animations.
     */
    private lateinit var defaultFragmentTransactionOptions: FragNavTransactionOptions

    /**
     * Read once from remote config in onCreate. It picks the fragment for the third tab and
     * decides whether the favourites badge follows the repository LiveData (true) or
     * FavouritesCountEvent and the stored count (false).
     */
    private var shouldShowNativeFavourites = false
    /**
     * These indexes must match the order of bottomBarItems in onCreate: 0 home, 1 categories, 2
     * favourites, 3 basket, 4 account.
     */
    private val categoriesBarPosition = 1
    private val favouritesBarPosition = 2
    private val basketBarPosition = 3
    private val myAccountBarPosition = 4
    /**
     * Doubles as the root fragment list for the controller, and startFragment matches incoming
     * fragments against it by class.
     */
    private lateinit var bottomBarItems: List<BottomBarItem>

    /**
     * Resolved from Koin's root scope on first read of favouritesRepo; onCreate only reads it when
     * native favourites are enabled.
     */
    private val favouritesRepoLazy =
            lazy<FavouritesRepository> { getKoin()._scopeRegistry.rootScope.get(FavouritesRepository::class, null, null) }
    private val favouritesRepo: FavouritesRepository
        get() = favouritesRepoLazy.value
    private val gatewayInterfaceLazy =
            lazy<GatewayInterface> { getKoin()._scopeRegistry.rootScope.get(GatewayInterface::class, null, null) }
    private val gatewayInterface: GatewayInterface
        get() = gatewayInterfaceLazy.value
    private val sharedPreferencesLazy =
            lazy<Preferences> { getKoin()._scopeRegistry.rootScope.get(Preferences::class, null, null) }
    private val sharedPreferences: Preferences
        get() = sharedPreferencesLazy.value
    /**
     * Obtained in onCreate; onRequestPermissionsResult sets its flag after this activity's own
     * permission request completes.
     */
    private lateinit var mMainViewModel: MainActivityViewModel

    /**
     * Wall-clock time of the last onPause. While it is still 0, onStart measures a pause of many
     * minutes and reloads a current WebPageFragment.
     */
    private var pausedTimeMillis: Long = 0

    /**
     * Created on first lookup; maps a view id to the view found for it so repeated bottom bar and
     * toolbar lookups skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null

    // Layouts set by subclasses are inflated into the content frame.
    override fun setContentView(layoutResID: Int) {
        // Layouts passed here go into the contentFragment frame of activity_main, so onCreate must
        // already have installed activity_main through super.setContentView.
        layoutInflater.inflate(layoutResID, findCachedView(R.id.contentFragment) as FrameLayout?)
    }

    /**
     * Does nothing when no basket id is stored. Otherwise the basket is fetched asynchronously; on
     * success the id and total unit quantity are saved and the body is posted to EventBus, which
     * reaches onEventMainThread(BasketResponse) here and updates the badge. The catch covers only
     * exceptions thrown while building or enqueuing the call; network errors arrive in onFailure.
     */
    private fun initializeBasketCount() {
        val basketId = sharedPreferences.basketId
        if (StringUtils.isBlank(basketId)) return
        try {
            gatewayInterface.getBasket(basketId).enqueue(object : ApiResponse<BasketResponse>() {
                override fun onFailure(call: Call<BasketResponse>, t: Throwable) {
                    Timber.e("Failed to initialize basket")
                }

                override fun onResponse(call: Call<BasketResponse>, response: Response<BasketResponse>) {
                    if (response.isSuccessful) {
                        sharedPreferences.saveBasket(response.body()!!.basketId, response.body()!!.totalUnitQty)
                        // Posting lets this activity and any other subscribers react to the
                        // refreshed basket.
                        EventBus.getDefault().post(response.body())
                        Timber.d("Successfully update basket")
                    } else {
                        Timber.e("Failed to initialize basket")
                    }
                }
            })
        } catch (ex: Exception) {
            Timber.e("Failed to initialize basket from API")
        }

    }

    // Tracks app usage when the user is within 30 meters of a store.
    private fun trackLaunchInStore() {
        // Records an analytics event only when fine location permission is granted and a nearest
        // store distance is known.
        val locationTracker = LocationTracker

        val isGranted = locationTracker.hasFinePermission(applicationContext)
        if (isGranted) {
            val distanceToStore = locationTracker.getNearestStoreDistance(applicationContext)
            distanceToStore?.let {
                val distanceInMeters = distanceToStore.toFloat()

                // The range is inclusive: 12.5 or 30.0 meters is tracked, 30.1 is not, and a
                // negative distance is never tracked.
                if (distanceInMeters in 0.0f..30.0f) {
                    Timber.d("Distance to store is $distanceInMeters meters")
                    val storeId = locationTracker.getStoredStoreId(applicationContext)
                    AnalyticsTracker.trackEvent(this, "Use App In Store", "Store",
                            "Store ID", storeId)
                }
            }
        } else {
            Timber.e("LOCATION permission missing")
        }
    }

    /**
     * Order matters here: the layout comes first so cached view lookups work, bottomBarItems must
     * exist before RootFragListener is built because it reads the list size once, and the
     * navigation strategy and root listener are set before initialize.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass directly because this class's override would inflate into
        // contentFragment, which only exists after activity_main is set.
        super.setContentView(R.layout.activity_main)
        shouldShowNativeFavourites = RemoteConfigUtil.getInstance().isFavouriteButtonEnabled()

        val browseFragment = HomeFragment()

        val directoryFragment = CategoryFragment()
        // The third tab shows FavouritesFragment when native favourites are enabled and
        // FavouriteProductsFragment otherwise.
        val favouritesMenuFragment = if (shouldShowNativeFavourites) {
            FavouritesFragment()
        } else {
            FavouriteProductsFragment()
        }
        val basketFragment = BasketFragment()
        val myAccountFragment = AccountFragment()
        // The order of this list fixes each tab's index, which the position constants and
        // RootFragListener rely on.
        bottomBarItems = listOf(
                BottomBarItem(R.drawable.menu_home_24x_2, StringResources.getMessage("BrowseNavigationBarTitle"), browseFragment),
                BottomBarItem(R.drawable.ic_cat, StringResources.getMessage("CategoriesNavigationBarTitle"), directoryFragment),
                BottomBarItem(R.drawable.ic_likes, StringResources.getMessage("WishlistNavigationBarTitle"), favouritesMenuFragment),
                BottomBarItem(R.drawable.ic_bag, StringResources.getMessage("BasketTitle"), basketFragment),
                BottomBarItem(R.drawable.ic_menu, StringResources.getMessage("AccountNavigationBarTitleNew"), myAccountFragment))

        mMainViewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)

        EventBus.getDefault().register(this)

        // Every tab's fragment stack is shown in the contentFragment container.
        navController = FragNavController(supportFragmentManager, R.id.contentFragment)
        // When the controller moves to another tab on its own, for example while going back
        // through tab history, this callback moves the bottom bar selection to match.
        navController.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                (findCachedView(R.id.bottomBar) as AHBottomNavigation).setCurrentItem(index)
            }
        })

        setSupportActionBar(findCachedView(R.id.toolbar_main) as Toolbar?)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setTitleTypeface(ResourcesCompat.getFont(this, R.font.droid_sans))
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                .setAccentColor(resources.getColor(R.color.orangeButton, null))
        (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                .setNotificationBackgroundColor(resources.getColor(R.color.orangeButton, null))

        // Adds bar items in list order, so bar position N always shows root fragment N.
        for (item: BottomBarItem in bottomBarItems) {
            (findCachedView(R.id.bottomBar) as AHBottomNavigation).addItem(AHBottomNavigationItem(item.title, item.icon))
        }

        // Index 0 makes the home tab the starting tab; a non-null savedInstanceState restores the
        // stacks saved in onSaveInstanceState.
        navController.rootFragmentListener = RootFragListener()
        navController.initialize(0, savedInstanceState)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setOnTabSelectedListener { position, wasSelected ->
            if (wasSelected) {
                // Reselecting the current tab clears its stack back to the root fragment.
                navController.clearStack()
            }
            navController.switchTab(position, FragNavTransactionOptions.newBuilder().apply {
                allowStateLoss(true)
            }.build())

            // Web-backed fragments reload when their tab is selected, except on the basket tab. On
            // the favourites tab with native favourites, pending fragment transactions are
            // executed first so the switch completes before the reload.
            if (navController.currentFrag is WebViewCallback) {
                if (position == favouritesBarPosition && shouldShowNativeFavourites) {
                    supportFragmentManager.executePendingTransactions()
                }
                if (position != basketBarPosition) {
                    (navController.currentFrag as WebViewCallback).reload()
                }
            }
            if (position == categoriesBarPosition) {
                AnalyticsTracker.trackEvent(applicationContext, "Clicked Category On Bottom Menu", "Home")
            }

            // Returning true lets the bar keep the new selection.
            true
        }

        // Keeps the toolbar below the status bar.
        (findCachedView(R.id.toolbar_main) as Toolbar).apply {
            // Top padding equals the system window's top inset, other sides are zero, and the
            // insets are returned unchanged for other views.
            setOnApplyWindowInsetsListener { view: View, insets: WindowInsets ->
                view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                insets
            }
        }

        defaultFragmentTransactionOptions = FragNavTransactionOptions.newBuilder().apply {
            enterAnimation = R.anim.slide_in_right
            exitAnimation = R.anim.slide_out_left
            popEnterAnimation = R.anim.slide_in_left
            popExitAnimation = R.anim.slide_out_right
            allowStateLoss = true
        }.build()

        // Deep links and push notifications open the activity with a URL.
        intent.data?.let { url ->
            if (UrlInterceptorChain.createHeroHandler(this).intercept(this, this, WebUrl(url.toString()))) {
                // Analytics only fire when the interceptor chain handled the URL; a missing push
                // extra defaults to false, so the event is logged as a deep link.
                val fromNotification = intent.getBooleanExtra(TargetFirebaseMessagingService.argFromPushKey, false)
                AnalyticsTracker.trackEvent(applicationContext,
                        if (fromNotification) "Open Push Notification" else "Open Deep Link",
                        "General", "URL", url.toString())
            }
        }

        // When remote config skips the refresh, the basket badge comes only from the stored count
        // in onResume and from later BasketResponse events.
        if (!RemoteConfigUtil.getInstance().isSkipBasketRefreshEnabled()) {
            initializeBasketCount()
        }

        if (shouldShowNativeFavourites) {
            // The observer is tied to this activity's lifecycle; a null list shows as a count of
            // 0, which clears the badge.
            favouritesRepo.getFavourites().observe(this, androidx.lifecycle.Observer<List<Favourite>> { favourites ->
                if (favourites != null) {
                    updateFavouritesBadge(favourites.size)
                } else {
                    updateFavouritesBadge(0)
                }

            })
        }
    }

    override fun onDestroy() {
        // Unregistering matches the register call in onCreate so the bus stops delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * EventBus calls handlers named onEventMainThread on the main thread, so the badge can be
     * updated here directly. For example, a totalUnitQty of 150 is saved and the badge shows
     * "99+".
     */
    fun onEventMainThread(basketResponse: BasketResponse) {
        Timber.d(String.format("%s has %d items", basketResponse.basketId, basketResponse.totalUnitQty))
        sharedPreferences.saveBasket(basketResponse.basketId, basketResponse.totalUnitQty)
        updateBasketBadge(basketResponse.totalUnitQty)
    }

    /**
     * Only used when native favourites are off. The stored count is compared with the new one: 3
     * to 4 logs an add, 4 to 2 logs a removal, an equal count logs nothing; the new count is then
     * stored and shown.
     */
    fun onEventMainThread(event: FavouritesCountEvent) {
        if (!shouldShowNativeFavourites) {
            val oldFavouritesCount = sharedPreferences.favouritesItemCountValue

            val newFavouritesCount = event.count
            Timber.d("updating the favourites count: $newFavouritesCount")

            if (oldFavouritesCount < newFavouritesCount) {
                AnalyticsTracker.trackEvent(this, "Add To Favourites", "Product")
            } else if (oldFavouritesCount > newFavouritesCount) {
                AnalyticsTracker.trackEvent(this, "Remove From Favourites", "Product")
            }

            sharedPreferences.setFavouritesItemCount(event.count)
            updateFavouritesBadge(event.count)
        }
    }

    /**
     * Any event of this type clears the account badge by setting empty text.
     */
    fun onEventMainThread(event: RemoveMyAccountBadgeEvent) {
        updateMyAccountBadge("")
    }

    /**
     * AccountFragment matches the account root item by class, so the first call selects the
     * account tab; the rewards page is then opened unless it is already the current fragment.
     */
    fun onEventMainThread(showShopPlusRewards: ShowShopPlusRewardsEvent) {
        startFragment(AccountFragment())
        if (navController.currentFrag !is ShopPlusFragment) {
            startFragment(ShopPlusFragment())
        }
    }

    /**
     * Starts the intent without checking for a handler; the other launch methods here check before
     * calling it.
     */
    override fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * A missing handler shows a toast instead of letting startActivity throw.
     */
    override fun launchFromBackground(intent: Intent) {
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "No application available",
                    Toast.LENGTH_LONG).show()
        }

    }

    override fun launchForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    /**
     * Returns whether any app can handle the link, which openAppOrWebLink uses to decide on the
     * web fallback.
     */
    override fun openAppLink(appLink: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
        val isAvailable = intent.resolveActivity(packageManager) != null
        if (isAvailable) {
            launchIntent(intent)
        }
        return isAvailable
    }

    /**
     * Forwards the result to the fragment in contentFragment, which must be a BaseToolbarFragment
     * for the cast to succeed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(
                R.id.contentFragment) as BaseFragment).onActivityResult(requestCode, resultCode, data)
    }

    override fun openAppOrWebLink(appLink: String, webLink: String) {
        if (!openAppLink(appLink)) {
            LinkUtils.openWebPage(this, webLink)
        }
    }

    /**
     * The URL and title travel to the fragment in its arguments under "web_url" and
     * "activity_title".
     */
    override fun openContentPage(url: String, title: String) {
        val fragment = ContentPageFragment().apply {
            arguments = Bundle().apply {
                putString("web_url", url)
                putString("activity_title", title)
            }
        }
        startFragment(fragment)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    override fun callPhoneNumber(title: String, phoneNumber: String) {
        val intentDial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        val canResolve = intentDial.resolveActivity(packageManager) != null

        if (canResolve) {
            launchIntent(intentDial)
        } else {
            // No dialer available, so the number is shown instead.
            val builder = AlertDialog.Builder(this, R.style.DialogOrangeText)
            with(builder) {
                setTitle(title)
                setMessage(phoneNumber)
                setPositiveButton(StringResources.getMessage("ActionOK"), null)
                create().show()
            }
        }
    }

    /**
     * Tries the app link first; if nothing handles it, the web link is tried, and if that also has
     * no handler nothing happens.
     */
    override fun openFacebookPage(newAppLink: String, appLink: String, webLink: String) {

        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(getFacebookAppLink(newAppLink, appLink)))

        if (intent.resolveActivity(packageManager) != null) {
            launchIntent(intent)
        } else {
            val intent2 = Intent(Intent.ACTION_VIEW,
                    Uri.parse(webLink))
            if (intent2.resolveActivity(packageManager) != null) {
                launchIntent(intent2)
            }
        }
    }

    // Older Messenger versions get the old link; without Messenger no link is returned.
    private fun getFacebookAppLink(newAppLink: String, oldAppLink: String): String {
        // An installed Messenger with a versionCode at or above the threshold gets newAppLink;
        // below it gets oldAppLink.
        return try {
            val facebookInfo: PackageInfo = packageManager.getPackageInfo("com.facebook.orca", 0)
            if (facebookInfo.versionCode >= 3002850) {
                newAppLink
            } else {
                oldAppLink
            }
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

    }

    /**
     * Waits for the analytics app instance id before building the email; a null result is shown as
     * "Not available".
     */
    override fun sendFeedbackEmail(toAddress: String, subjectPrefix: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.appInstanceId.addOnCompleteListener { task ->
            val instanceId = task.result ?: "Not available"
            // trimIndent drops the blank first and last lines and the shared indentation, which
            // leaves two empty lines above the technical data.
            val content: String = """


            -------------------------------------------------------------
            This is some technical data that will help us understand any issues you are having with the app.
            Device: ${Build.BRAND} ${Build.MODEL}
            OS version: Android ${Build.VERSION.RELEASE}
            Logged in: ${if (UserService.getInstance(this).isLoggedIn) "Yes" else "No"}
            Instance ID: ${instanceId}
            """.trimIndent()

            // ACTION_SENDTO with a mailto URI limits the choice to email apps; the recipient,
            // subject and body travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(toAddress))
                putExtra(Intent.EXTRA_SUBJECT, "$subjectPrefix - version 5.9.0")
                putExtra(Intent.EXTRA_TEXT, content)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(packageManager) != null) {
                launchIntent(intent)
            } else {
                Toast.makeText(this, "No email application available",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stores the controller's tab stacks in the bundle that initialize reads back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        navController.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * TimeUnit.toMinutes truncates, so a reload needs at least two whole minutes: a 119999 ms
     * pause gives 1 and no reload, 120000 ms gives 2 and reloads.
     */
    override fun onStart() {
        super.onStart()
        val currentFragment = navController.currentFrag
        if (currentFragment is WebPageFragment) {
            // Reload web content after the app was paused for more than a minute.
            val pauseDuration = System.currentTimeMillis() - pausedTimeMillis
            if (TimeUnit.MILLISECONDS.toMinutes(pauseDuration) > 1) {
                currentFragment.reload()
            }
        }
    }

    /**
     * Records when the activity left the foreground for the pause check in onStart.
     */
    override fun onPause() {
        super.onPause()
        pausedTimeMillis = System.currentTimeMillis()
    }

    /**
     * Each permission's result is stored, with permanentlyDenied false whenever it was granted or
     * a rationale can still be shown. PermissionsChangedEvent is posted for every request code,
     * but the view model flag is set only for PermissionUtils.requestCode.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Timber.e("Permission event")
        for (i in permissions.indices) {
            // Denied without a rationale to show means the user chose not to be asked again.
            val permanentlyDenied = grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])
            sharedPreferences.setPermissionAutomaticallyDenied(permissions[i], permanentlyDenied)
        }
        EventBus.getDefault().post(PermissionsChangedEvent())
        if (requestCode == PermissionUtils.requestCode) {
            mMainViewModel.setFlag(true)
        }
    }

    /**
     * Every resume saves the visit date, tells the application, redraws badges from stored counts,
     * checks store proximity, stores the analytics instance id and sets up in-app message
     * listeners.
     */
    override fun onResume() {
        super.onResume()
        sharedPreferences.saveLastVisitedDate()
        (application as TargetApplicationInterface).onMainActivityResumed()

        // With native favourites the LiveData observer owns this badge, so the stored count is
        // only applied otherwise.
        if (!shouldShowNativeFavourites) {
            updateBadge(favouritesBarPosition, sharedPreferences.favouritesItemCountValue)
        }
        updateBadge(basketBarPosition, sharedPreferences.basketItemCount)
        trackLaunchInStore()

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Passing this activity scopes the success listener to its lifecycle.
        firebaseAnalytics.appInstanceId.addOnSuccessListener(this) { instanceId ->
            UserService.getInstance(this).saveFirebaseInstanceId(instanceId ?: "Not available")
        }

        if (!AppUtils.isInAppMessagingDisabled()) {
            // Clearing all listeners first keeps a single click listener, bound to this activity,
            // across repeated resumes.
            com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance().removeAllListeners()
            com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance().addClickListener { inAppMessage, action ->
                if (UrlInterceptorChain.createHeroHandler(this).intercept(this, this, WebUrl(action.actionUrl.toString()))) {
                    AnalyticsTracker.trackEvent(applicationContext,
                            "Inappmessage View", "General",
                            "URL", action.actionUrl.toString(),
                            "campaignName", inAppMessage.campaignMetadata?.campaignName,
                            "campaignId", inAppMessage.campaignMetadata?.campaignId)
                }
            }
            // The flag limits adding the dismiss listener to once per activity instance.
            if (!dismissListenerAdded) {
                dismissListenerAdded = true
                com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance().addDismissListener { inAppMessage ->
                    AnalyticsTracker.trackEvent(applicationContext, "Inappmessage Dismiss", "General",
                            "campaignName", inAppMessage.campaignMetadata?.campaignName,
                            "campaignId", inAppMessage.campaignMetadata?.campaignId)
                }
            }
        }
    }

    private var dismissListenerAdded = false

    /**
     * The up arrow appears only when the current fragment is not a tab's root.
     */
    override fun onDismiss() {
        supportActionBar?.setDisplayHomeAsUpEnabled(!navController.isRootFragment)
    }

    // Root fragments switch tabs; other fragments are pushed or replace the current one.
    override fun startFragment(fragment: Fragment, addToBackStack: Boolean) {
        // A fragment whose class matches a root item just selects that tab, for example any
        // AccountFragment selects index 4. Other fragments are pushed when addToBackStack is true
        // or replace the current top fragment otherwise.
        val item = bottomBarItems.firstOrNull { it.fragment::class == fragment::class }
        item?.let {
            (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                    .setCurrentItem(bottomBarItems.indexOf(item))
        } ?: run {
            if (addToBackStack) {
                navController.pushFragment(fragment, defaultFragmentTransactionOptions)
            } else {
                navController.replaceFragment(fragment, defaultFragmentTransactionOptions)
            }
        }
    }

    override fun onShowChanged(showBottomBar: Boolean) {
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).apply {
            // GONE also removes the bar from layout, not only from view.
            visibility = if (showBottomBar) View.VISIBLE else View.GONE
        }
    }

    /**
     * Back first goes back inside a web page fragment's own history; for ProductDetailsFragment
     * the fragment is popped as well. A BaseToolbarFragment showing a custom title consumes the
     * press. Otherwise the top fragment is popped, and when there is nothing to pop the activity
     * finishes.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.contentFragment)

        if (currentFragment is WebPageFragment) {
            if (currentFragment.canGoBack()) {
                currentFragment.goBack()
                if (currentFragment is ProductDetailsFragment) {
                    navController.popFragment(defaultFragmentTransactionOptions)
                }
                return
            }
        } else if (currentFragment is BaseFragment
            && currentFragment.showsCustomTitle()) {
            return
        }
        // Consumes exactly one back press and resets the flag.
        if (skipNextBack) {
            skipNextBack = false
            return
        }
        if (!navController.popFragment(defaultFragmentTransactionOptions)) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The server logout request is sent to the stored base URL plus "/logout". Local logout runs
     * after success, a server error or a failure alike, and LogoutActivity starts right away
     * without waiting for the response.
     */
    fun logout() {
        gatewayInterface.logout("${sharedPreferences.baseUrl}/logout").enqueue(object : ApiResponse<String>() {
            override fun onFailure(call: Call<String>, t: Throwable) {
                Timber.e("Error happened while logging out")
                UserService.getInstance(applicationContext).logout()
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    Timber.d("Log out successful")
                }
                UserService.getInstance(applicationContext).logout()
            }
        })
        startActivity(Intent(this, LogoutActivity::class.java))
    }

    /**
     * An inner class so it can read bottomBarItems; the page count is taken once when it is built
     * in onCreate.
     */
    inner class RootFragListener : FragNavController.RootFragmentListener {

        private val pageCount = bottomBarItems.size

        override val numberOfRootFragments: Int
            get() = pageCount

        /**
         * Returns the same fragment instances created in onCreate, for indexes 0 to 4.
         */
        override fun getRootFragment(index: Int): Fragment {
            return bottomBarItems[index].fragment
        }
    }

    /**
     * Open to subclasses; by default it routes the count to updateBadge at the basket index.
     */
    open fun updateBasketBadge(quantity: Int) {
        updateBadge(basketBarPosition, quantity)
    }

    open fun updateFavouritesBadge(quantity: Int) {
        updateBadge(favouritesBarPosition, quantity)
    }

    /**
     * The text is shown as given, so an empty string clears the account badge.
     */
    open fun updateMyAccountBadge(text: String) {
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setNotification(text, myAccountBarPosition)
    }

    /**
     * Zero becomes empty text, which clears the badge; 7 shows "7"; 100 and above show "99+".
     */
    private fun updateBadge(index: Int, count: Int) {
        val text = when {
            count == 0 -> {
                ""
            }
            count > 99 -> {
                "99+"
            }
            else -> {
                count.toString()
            }
        }
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setNotification(text, index)
    }

    /**
     * The map is created on first use; the lookup runs only on a cache miss.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) { findViewById<View>(id) }
    }

    companion object {
        // When set, the next back press is ignored.
        private var skipNextBack = false

        /**
         * Records the target class name in ActivityStack before starting it; the intent needs an
         * explicit component, otherwise the non-null assertion throws.
         */
        fun launch(context: Context, intent: Intent) {
            ActivityStack.push(intent.component!!.className)
            context.startActivity(intent)
        }
    }
}

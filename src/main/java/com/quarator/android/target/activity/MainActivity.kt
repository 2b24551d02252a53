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
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.analytics.FirebaseAnalytics
import com.quarator.android.target.R
import com.quarator.android.target.activity.fragment.AccountFragment
import com.quarator.android.target.activity.fragment.BaseFragment
import com.quarator.android.target.activity.fragments.BasketFragment
import com.quarator.android.target.activity.fragments.CategoryFragment
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.activity.fragments.FavouriteProductsFragment
import com.quarator.android.target.activity.fragments.FavouritesFragment
import com.quarator.android.target.activity.fragments.HomeFragment
import com.quarator.android.target.activity.fragments.ProductDetailsFragment
import com.quarator.android.target.activity.fragments.ShopPlusFragment
import com.quarator.android.target.activity.fragments.WebPageFragment
import com.quarator.android.target.activity.viewmodel.MainActivityViewModel
import com.quarator.android.target.analytics.AnalyticsTracker
import com.quarator.android.target.app.ScreenListener
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.data.repo.FavouritesRepo
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.event.FavouritesCountEvent
import com.quarator.android.target.event.PermissionsChangedEvent
import com.quarator.android.target.event.RemoveMyAccountBadgeEvent
import com.quarator.android.target.event.ShowShopPlusRewardsEvent
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.service.GatewayInterface
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.utils.LinkUtils
import com.quarator.android.target.utils.PermissionUtils
import com.quarator.android.target.models.Preferences
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.WebViewCallback
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import java.util.concurrent.TimeUnit

/**
 * Main shopping navigation activity.
 */
open class MainActivity : AppCompatActivity(), NavigationHandler, ScreenListener {

    private lateinit var navController: FragNavController
    private lateinit var defaultFragmentTransactionOptions: FragNavTransactionOptions

    private var shouldShowNativeFavourites = false
    /**
     * Bar positions are indexes into bottomBarItems and must follow its order: 0 home, 1
     * categories, 2 favourites, 3 basket, 4 account.
     */
    private val categoriesBarPosition = 1
    private val favouritesBarPosition = 2
    private val basketBarPosition = 3
    private val myAccountBarPosition = 4
    private lateinit var bottomBarItems: List<BottomBarItem>

    private val favouritesRepoLazy =
            lazy<FavouritesRepo> { l.b.a.b.a.a.a(this).e().e(FavouritesRepo::class, null, null) }
    private val favouritesRepo: FavouritesRepo
        get() = favouritesRepoLazy.value
    private val gatewayInterfaceLazy =
            lazy<GatewayInterface> { l.b.a.b.a.a.a(this).e().e(GatewayInterface::class, null, null) }
    private val gatewayInterface: GatewayInterface
        get() = gatewayInterfaceLazy.value
    private val sharedPreferencesLazy =
            lazy<Preferences> { l.b.a.b.a.a.a(this).e().e(Preferences::class, null, null) }
    private val sharedPreferences: Preferences
        get() = sharedPreferencesLazy.value
    private lateinit var mMainViewModel: MainActivityViewModel

    private var pausedTimeMillis: Long = 0

    private var viewCache: HashMap<Int, View>? = null

    // Layouts set by subclasses are inflated into the content frame.
    override fun setContentView(layoutResID: Int) {
        layoutInflater.inflate(layoutResID, findCachedView(R.id.contentFragment) as FrameLayout?)
    }

    private fun initializeBasketCount() {
        val basketId = sharedPreferences.basketId
        if (l.a.a.c.b.c(basketId)) return
        try {
            gatewayInterface.getBasket(basketId).D0(object : ApiResponse<BasketResponse>() {
                override fun a(call: m.d<BasketResponse>, t: Throwable) {
                    n.a.a.b("Failed to initialize basket")
                }

                override fun b(call: m.d<BasketResponse>, response: m.t<BasketResponse>) {
                    if (response.d()) {
                        sharedPreferences.saveBasket(response.a()!!.basketId, response.a()!!.totalUnitQty)
                        g.a.a.c.b().h(response.a())
                        n.a.a.a("Successfully update basket")
                    } else {
                        n.a.a.b("Failed to initialize basket")
                    }
                }
            })
        } catch (ex: Exception) {
            n.a.a.b("Failed to initialize basket from API")
        }

    }

    // Tracks app usage when the user is within 30 meters of a store.
    private fun trackLaunchInStore() {
        val locationTracker = LocationTracker

        val isGranted = locationTracker.hasLocationPermission(applicationContext)
        if (isGranted) {
            val distanceToStore = locationTracker.getDistanceToStore(applicationContext)
            distanceToStore?.let {
                val distanceInMeters = distanceToStore.toFloat()

                // The range is inclusive, so exactly 30 meters counts; a null distance skips
                // tracking. This runs on every resume, so each resume in range logs one event.
                if (distanceInMeters in 0.0f..30.0f) {
                    n.a.a.a("Distance to store is $distanceInMeters meters")
                    val storeId = locationTracker.getStoreId(applicationContext)
                    AnalyticsTracker.trackEvent(this, "Use App In Store", "Store",
                            "Store ID", storeId)
                }
            }
        } else {
            n.a.a.b("LOCATION permission missing")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The overridden setContentView inflates into R.id.contentFragment, which only exists once
        // this layout is set, so the base version must be called here.
        super.setContentView(R.layout.activity_main)
        // Read once per activity instance; a changed remote value only takes effect when the
        // activity is created again.
        shouldShowNativeFavourites = RemoteConfigUtil.getInstance().isNativeFavouritesEnabled

        val browseFragment = HomeFragment()

        val directoryFragment = CategoryFragment()
        val favouritesMenuFragment = if (shouldShowNativeFavourites) {
            FavouritesFragment()
        } else {
            FavouriteProductsFragment()
        }
        val basketFragment = BasketFragment()
        val myAccountFragment = AccountFragment()
        bottomBarItems = listOf(
                BottomBarItem(R.drawable.menu_home_24x_2, StringResources.getString("BrowseNavigationBarTitle"), browseFragment),
                BottomBarItem(R.drawable.ic_cat, StringResources.getString("CategoriesNavigationBarTitle"), directoryFragment),
                BottomBarItem(R.drawable.ic_likes, StringResources.getString("WishlistNavigationBarTitle"), favouritesMenuFragment),
                BottomBarItem(R.drawable.ic_bag, StringResources.getString("BasketTitle"), basketFragment),
                BottomBarItem(R.drawable.ic_menu, StringResources.getString("AccountNavigationBarTitleNew"), myAccountFragment))

        mMainViewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)

        g.a.a.c.b().l(this)

        navController = FragNavController(supportFragmentManager, R.id.contentFragment)
        navController.B(com.ncapdevi.fragnav.f.j(object : com.ncapdevi.fragnav.d {
            override fun a(index: Int, transactionOptions: FragNavTransactionOptions?) {
                (findCachedView(R.id.bottomBar) as AHBottomNavigation).setCurrentItem(index)
            }
        }))

        setSupportActionBar(findCachedView(R.id.toolbar_main) as Toolbar?)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setTitleTypeface(androidx.core.a.c.f.b(this, R.font.droid_sans))
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setTitleState(AHBottomNavigation.h.ALWAYS_SHOW)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                .setAccentColor(resources.getColor(R.color.orangeButton, null))
        (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                .setNotificationBackgroundColor(resources.getColor(R.color.orangeButton, null))

        for (item: BottomBarItem in bottomBarItems) {
            (findCachedView(R.id.bottomBar) as AHBottomNavigation).f(com.aurelhubert.ahbottomnavigation.a(item.title, item.icon))
        }

        // RootFragListener reads bottomBarItems when it is built, so it must be created after the
        // list is assigned; earlier it would throw UninitializedPropertyAccessException.
        navController.C(RootFragListener())
        navController.q(0, savedInstanceState)
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).setOnTabSelectedListener { position, wasSelected ->
            if (wasSelected) {
                navController.h()
            }
            navController.G(position, FragNavTransactionOptions.k.a().apply {
                a(true)
            }.b())

            if (navController.m() is WebViewCallback) {
                if (position == favouritesBarPosition && shouldShowNativeFavourites) {
                    supportFragmentManager.h()
                }
                // The basket tab is never reloaded on selection; other web tabs reload every time
                // they are selected.
                if (position != basketBarPosition) {
                    (navController.m() as WebViewCallback).reload()
                }
            }
            if (position == categoriesBarPosition) {
                AnalyticsTracker.trackEvent(applicationContext, "Clicked Category On Bottom Menu", "Home")
            }

            true
        }

        // Keeps the toolbar below the status bar.
        (findCachedView(R.id.toolbar_main) as Toolbar).apply {
            setOnApplyWindowInsetsListener { view: View, insets: WindowInsets ->
                view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                insets
            }
        }

        defaultFragmentTransactionOptions = FragNavTransactionOptions.k.a().apply {
            n(R.anim.slide_in_right)
            o(R.anim.slide_out_left)
            p(R.anim.slide_in_left)
            q(R.anim.slide_out_right)
            m(true)
        }.b()

        // Deep links and push notifications open the activity with a URL.
        intent.data?.let { url ->
            if (UrlInterceptorChain.getInstance(this).intercept(this, this, WebUrl(url.toString()))) {
                // A missing extra counts as a deep link.
                val fromNotification = intent.getBooleanExtra(TargetFirebaseMessagingService.getNotificationExtraKey(), false)
                AnalyticsTracker.trackEvent(applicationContext,
                        if (fromNotification) "Open Push Notification" else "Open Deep Link",
                        "General", "URL", url.toString())
            }
        }

        // With sync disabled, the basket badge shows only the stored count set in onResume.
        if (!RemoteConfigUtil.getInstance().isBasketSyncDisabled) {
            initializeBasketCount()
        }

        if (shouldShowNativeFavourites) {
            favouritesRepo.getFavourites().g(this, androidx.lifecycle.v<List<Favourite>> { favourites ->
                if (favourites != null) {
                    // A null list clears the badge, since 0 shows no text.
                    updateFavouritesBadge(favourites.size)
                } else {
                    updateFavouritesBadge(0)
                }

            })
        }
    }

    override fun onDestroy() {
        // Pairs with the call made on the same object in onCreate, and runs before the base
        // teardown.
        g.a.a.c.b().o(this)
        super.onDestroy()
    }

    fun onEventMainThread(basketResponse: BasketResponse) {
        n.a.a.a(String.format("%s has %d items", basketResponse.basketId, basketResponse.totalUnitQty))
        // The count is stored before the badge is updated, so onResume shows the same value later.
        sharedPreferences.saveBasket(basketResponse.basketId, basketResponse.totalUnitQty)
        updateBasketBadge(basketResponse.totalUnitQty)
    }

    fun onEventMainThread(event: FavouritesCountEvent) {
        // In native mode the favourites badge comes from the repository observer, so these events
        // are ignored.
        if (!shouldShowNativeFavourites) {
            val oldFavouritesCount = sharedPreferences.favouritesCount

            val newFavouritesCount = event.count
            n.a.a.a("updating the favourites count: $newFavouritesCount")

            // The stored count must still hold the old value here; equal counts log nothing, and a
            // jump of several items logs a single event.
            if (oldFavouritesCount < newFavouritesCount) {
                AnalyticsTracker.trackEvent(this, "Add To Favourites", "Product")
            } else if (oldFavouritesCount > newFavouritesCount) {
                AnalyticsTracker.trackEvent(this, "Remove From Favourites", "Product")
            }

            sharedPreferences.favouritesCount = event.count
            updateFavouritesBadge(event.count)
        }
    }

    fun onEventMainThread(event: RemoveMyAccountBadgeEvent) {
        // An empty string clears the badge, matching updateBadge for a count of 0.
        updateMyAccountBadge("")
    }

    fun onEventMainThread(showShopPlusRewards: ShowShopPlusRewardsEvent) {
        // This selects the account tab rather than pushing a new fragment, because AccountFragment
        // is a root class; the check below then sees the state left by that switch.
        startFragment(AccountFragment())
        if (navController.m() !is ShopPlusFragment) {
            startFragment(ShopPlusFragment())
        }
    }

    /**
     * No resolve check is done here; callers must know the intent can be handled.
     */
    override fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun launchActivityOnlyIfResolved(intent: Intent) {
        // Without this check, startActivity would throw ActivityNotFoundException when nothing can
        // handle the intent.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "No application available",
                    Toast.LENGTH_LONG).show()
        }

    }

    override fun launchActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun openAppLink(appLink: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
        val isAvailable = intent.resolveActivity(packageManager) != null
        if (isAvailable) {
            launchActivity(intent)
        }
        // False tells openAppOrWebLink to fall back to the web page.
        return isAvailable
    }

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

    override fun openLinkInApp(url: String, title: String) {
        val fragment = ContentPageFragment().apply {
            j2(Bundle().apply {
                putString("web_url", url)
                putString("activity_title", title)
            })
        }
        startFragment(fragment)
    }

    override fun openPhoneNumber(title: String, phoneNumber: String) {
        val intentDial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        val canResolve = intentDial.resolveActivity(packageManager) != null

        if (canResolve) {
            launchActivity(intentDial)
        } else {
            // No dialer available, so the number is shown instead.
            val builder = AlertDialog.Builder(this, R.style.DialogOrangeText)
            with(builder) {
                j(title)
                f(phoneNumber)
                h(StringResources.getString("ActionOK"), null)
                a().show()
            }
        }
    }

    override fun openFacebook(newAppLink: String, appLink: String, webLink: String) {

        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(getFacebookAppLink(newAppLink, appLink)))

        if (intent.resolveActivity(packageManager) != null) {
            launchActivity(intent)
        } else {
            val intent2 = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplestore/"))
            // If neither intent resolves, nothing is shown to the user.
            if (intent2.resolveActivity(packageManager) != null) {
                launchActivity(intent2)
            }
        }
    }

    // Older Messenger versions get the old link; without Messenger no link is returned.
    private fun getFacebookAppLink(newAppLink: String, oldAppLink: String): String {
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

    override fun sendHelpEmail(toAddress: String, subjectPrefix: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The email is built only after this callback runs; a null result is replaced by "Not
        // available".
        firebaseAnalytics.a().b { task ->
            val instanceId = task.n() ?: "Not available"
            // trimIndent drops only the first and last blank lines, so the body still starts with
            // two empty lines above the separator.
            val content: String = """


            -------------------------------------------------------------
            This is some technical data that will help us understand any issues you are having with the app.
            Device: ${Build.BRAND} ${Build.MODEL}
            OS version: Android ${Build.VERSION.RELEASE}
            Logged in: ${if (UserService.getInstance(this).isLoggedIn) "Yes" else "No"}
            Instance ID: ${instanceId}
            """.trimIndent()

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(toAddress))
                putExtra(Intent.EXTRA_SUBJECT, "$subjectPrefix - version 5.9.0")
                putExtra(Intent.EXTRA_TEXT, content)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(packageManager) != null) {
                launchActivity(intent)
            } else {
                Toast.makeText(this, "No email application available",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        navController.t(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val currentFragment = navController.m()
        // Before the first onPause, pausedTimeMillis is 0, so the elapsed time is the whole epoch
        // time and a WebPageFragment found here is reloaded.
        if (currentFragment is WebPageFragment) {
            // Reload web content after the app was paused for more than a minute.
            val pauseDuration = System.currentTimeMillis() - pausedTimeMillis
            // toMinutes truncates, so 119 999 ms gives 1 and does not reload, while 120 000 ms
            // gives 2 and does.
            if (TimeUnit.MILLISECONDS.toMinutes(pauseDuration) > 1) {
                currentFragment.reload()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pausedTimeMillis = System.currentTimeMillis()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        n.a.a.b("Permission event")
        // Every returned permission is written, so a granted one resets its flag to false; empty
        // arrays change nothing, but the event is still posted.
        for (i in permissions.indices) {
            // Denied without a rationale to show means the user chose not to be asked again.
            val permanentlyDenied = grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !androidx.core.app.a.o(this, permissions[i])
            sharedPreferences.setPermissionPermanentlyDenied(permissions[i], permanentlyDenied)
        }
        g.a.a.c.b().h(PermissionsChangedEvent())
        // All results post the event, but only PermissionUtils.requestCode reaches the view model.
        if (requestCode == PermissionUtils.requestCode) {
            mMainViewModel.onPermissionsResult(true)
        }
    }

    override fun onResume() {
        super.onResume()
        sharedPreferences.onAppResumed()
        (application as TargetApplicationInterface).onMainActivityResumed()

        // In native mode the favourites badge is driven by the repository observer set up in
        // onCreate.
        if (!shouldShowNativeFavourites) {
            updateBadge(favouritesBarPosition, sharedPreferences.favouritesCount)
        }
        updateBadge(basketBarPosition, sharedPreferences.basketCount)
        trackLaunchInStore()

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.a().f(this) { instanceId ->
            UserService.getInstance(this).saveInstanceId(instanceId ?: "Not available")
        }

        if (!AppUtils.isInAppMessagingDisabled()) {
            com.google.firebase.inappmessaging.q.f().h()
            com.google.firebase.inappmessaging.q.f().b { inAppMessage, action ->
                if (UrlInterceptorChain.getInstance(this).intercept(this, this, WebUrl(action.b().toString()))) {
                    AnalyticsTracker.trackEvent(applicationContext,
                            "Inappmessage View", "General",
                            "URL", action.b().toString(),
                            "campaignName", inAppMessage.a()?.b(),
                            "campaignId", inAppMessage.a()?.a())
                }
            }
            // Keeps the dismiss listener to a single registration per activity instance across
            // repeated resumes.
            if (!dismissListenerAdded) {
                dismissListenerAdded = true
                com.google.firebase.inappmessaging.q.f().c { inAppMessage ->
                    AnalyticsTracker.trackEvent(applicationContext, "Inappmessage Dismiss", "General",
                            "campaignName", inAppMessage.a()?.b(),
                            "campaignId", inAppMessage.a()?.a())
                }
            }
        }
    }

    private var dismissListenerAdded = false

    override fun updateToolbarBackButton() {
        supportActionBar?.t(!navController.r())
    }

    // Root fragments switch tabs; other fragments are pushed or replace the current one.
    override fun startFragment(fragment: Fragment, addToBackStack: Boolean) {
        // Matching is by class, so a new instance of a root fragment's class only selects its tab
        // and the instance passed in is discarded.
        val item = bottomBarItems.firstOrNull { it.fragment::class == fragment::class }
        item?.let {
            (findCachedView(R.id.bottomBar) as AHBottomNavigation)
                    .setCurrentItem(bottomBarItems.indexOf(item))
        } ?: run {
            if (addToBackStack) {
                navController.w(fragment, defaultFragmentTransactionOptions)
            } else {
                navController.z(fragment, defaultFragmentTransactionOptions)
            }
        }
    }

    override fun setBottomBarVisibility(showBottomBar: Boolean) {
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).apply {
            visibility = if (showBottomBar) View.VISIBLE else View.GONE
        }
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.contentFragment)

        if (currentFragment is WebPageFragment) {
            if (currentFragment.canGoBack()) {
                currentFragment.goBack()
                // A product page both steps back in its web history and is popped from the
                // navigation stack in the same press.
                if (currentFragment is ProductDetailsFragment) {
                    navController.u(defaultFragmentTransactionOptions)
                }
                return
            }
        } else if (currentFragment is BaseFragment
            && currentFragment.showsCustomTitle()) {
            return
        }
        // Checked only after the fragment has had its chance to handle back, and it consumes
        // exactly one press.
        if (skipNextBack) {
            skipNextBack = false
            return
        }
        // When there is nothing left to go back to, the activity finishes.
        if (!navController.u(defaultFragmentTransactionOptions)) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button follows the same rules as the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun logout() {
        gatewayInterface.logout("${sharedPreferences.baseUrl}/logout").D0(object : ApiResponse<String>() {
            override fun a(call: m.d<String>, t: Throwable) {
                n.a.a.b("Error happened while logging out")
                UserService.getInstance(applicationContext).clearSession()
            }

            override fun b(call: m.d<String>, response: m.t<String>) {
                if (response.d()) {
                    n.a.a.a("Log out successful")
                }
                // The session is cleared on success, on an unsuccessful response and on failure
                // alike.
                UserService.getInstance(applicationContext).clearSession()
            }
        })
        // LogoutActivity starts at once, without waiting for the logout request to finish.
        startActivity(Intent(this, LogoutActivity::class.java))
    }

    inner class RootFragListener : FragNavController.c {

        /**
         * The count is read once, when the listener is built; with the list built in onCreate it
         * is 5.
         */
        private val pageCount = bottomBarItems.size

        override fun a(): Int {
            return pageCount
        }

        override fun b(index: Int): Fragment {
            return bottomBarItems[index].fragment
        }
    }

    open fun updateBasketBadge(quantity: Int) {
        updateBadge(basketBarPosition, quantity)
    }

    open fun updateFavouritesBadge(quantity: Int) {
        updateBadge(favouritesBarPosition, quantity)
    }

    open fun updateMyAccountBadge(text: String) {
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).o(text, myAccountBarPosition)
    }

    private fun updateBadge(index: Int, count: Int) {
        // For example 0 gives "" (no badge), 42 gives "42", and 100 or more gives "99+".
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
        (findCachedView(R.id.bottomBar) as AHBottomNavigation).o(text, index)
    }

    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // getOrPut treats a stored null as missing, so an id whose view is not found yet is looked
        // up again on the next call instead of staying null.
        return viewCache!!.getOrPut(id) { findViewById<View>(id) }
    }

    companion object {
        // When set, the next back press is ignored.
        private var skipNextBack = false

        fun launch(context: Context, intent: Intent) {
            // The intent must name a component, or the !! throws before anything starts.
            ActivityStack.push(intent.component!!.className)
            context.startActivity(intent)
        }
    }
}

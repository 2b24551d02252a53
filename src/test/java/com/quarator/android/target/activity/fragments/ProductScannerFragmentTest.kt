/*
 * Robolectric tests of the barcode scanner screens. main() grants the given permissions and
 * enables the network location provider before launching MainActivity. scanned() stores a nearby
 * store, pushes the scanner, feeds it a photographed barcode and settles until
 * ProductScannerDetailsFragment is shown. The tests then check variants, stock rows, sharing and
 * the size guide. Others cover the not-found error, how many location observers remain after
 * lifecycle cycles, and that the camera starts only after the permission result arrives.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.location.LocationLiveData
import com.quarator.android.target.location.LocationTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProductScannerFragmentTest : AppTest() {

    /**
     * Granting and enabling the provider both come before launch, so the activity already sees
     * them when it is created.
     */
    private fun main(vararg granted: String): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        shadowOf(app).grantPermissions(*granted)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        return launch(MainActivity::class.java)
    }

    private fun push(activity: MainActivity, fragment: Fragment) {
        (activity as NavigationHandler).startFragment(fragment)
        settle()
    }

    /**
     * Takes the last fragment of type T in the manager and throws if there is none.
     */
    private inline fun <reified T : Fragment> top(activity: MainActivity) =
        activity.supportFragmentManager.fragments.last { it is T } as T

    /** Scans the barcode on the scanner screen, with Box Hill as the chosen store. */
    private fun scanned(code: String): MainActivity {
        // The store id is stored before launch so the details screen puts that store first.
        preferences.setNearbyStoreId("5001")
        val activity = main(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        push(activity, ProductScannerFragment())
        photographBarcode(activity, code)
        settle(60)
        return activity
    }

    @Test
    fun scannedBarcodeOpensDetailsWithStockReviewsAndRecommendations() {
        val activity = scanned("9312340000017")
        val view = top<ProductScannerDetailsFragment>(activity).requireView()

        assertEquals("Cotton Crew Neck Tee - Black", view.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(2, view.findViewById<ViewPager>(R.id.view_pager_images).adapter!!.count)
        assertEquals(2, view.findViewById<LinearLayout>(R.id.container_colour_variant_buttons).childCount)
        val sizes = view.findViewById<LinearLayout>(R.id.container_size_variant_buttons)
        assertEquals(listOf("8", "10", "12"), (0 until sizes.childCount).map { (sizes.getChildAt(it) as Button).text.toString() })
        // nothing tints the size buttons over their chosen and other looks
        assertEquals(listOf(null, null, null), (0 until sizes.childCount).map { sizes.getChildAt(it).backgroundTintList })
        // the chosen size and colour look apart from the others
        fun looks(row: Int) = view.findViewById<LinearLayout>(row).let { box -> (0 until box.childCount).map { (box.getChildAt(it).background.current as GradientDrawable).color!!.defaultColor } }
        // The first size starts as the chosen one, so its colour is taken as the chosen look and
        // the second size's colour as the other look.
        val (chosen, other) = looks(R.id.container_size_variant_buttons).let { it[0] to it[1] }
        assertNotEquals(chosen, other)
        assertEquals(listOf(chosen, other, other), looks(R.id.container_size_variant_buttons))
        assertEquals(listOf(chosen, other), looks(R.id.container_colour_variant_buttons))
        // the chosen store first, then the two nearest to it, then the online row
        val stores = view.findViewById<LinearLayout>(R.id.container_stores)
        assertEquals(4, stores.childCount)
        assertEquals("Northmart Box Hill", stores.getChildAt(0).findViewById<TextView>(R.id.txt_store_name).text.toString())
        // The first three rows are the stores; the fourth is the online row checked next.
        assertEquals(listOf("Low Stock", "Low Stock", "In Stock"), (0..2).map { stores.getChildAt(it).findViewById<TextView>(R.id.txt_stock_level).text.toString() })
        assertTrue(stores.getChildAt(3).findViewById<Button>(R.id.btn_buy_online).isEnabled)
        assertTrue(view.findViewById<LinearLayout>(R.id.reviews_container).childCount > 0)
        assertTrue(view.findViewById<LinearLayout>(R.id.recommendationsContainer).childCount > 0)
        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.action_product_details_favourite))
        shadowOf(activity).clickMenuItem(R.id.product_details_menu_share)
        // Skips started activities until it reaches the chooser, and throws if none was started.
        val chooser = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/p/cotton-crew-neck-tee/P1001"))

        // another colour keeps the size: White 8 has no online stock, so buying online is off
        view.findViewById<LinearLayout>(R.id.container_colour_variant_buttons).getChildAt(1).performClick()
        settle()
        // The online row is taken as the last child, whatever the number of stores.
        val online = stores.getChildAt(stores.childCount - 1)
        assertEquals("No Stock", online.findViewById<TextView>(R.id.txt_stock_level).text.toString())
        assertFalse(online.findViewById<Button>(R.id.btn_buy_online).isEnabled)

        assertEquals(listOf(other, chosen), looks(R.id.container_colour_variant_buttons))
        sizes.getChildAt(1).performClick()
        settle()
        // Picking the second size moves the chosen look onto it.
        assertEquals(listOf(other, chosen, other), looks(R.id.container_size_variant_buttons))

        view.findViewById<Button>(R.id.btn_size_guide).performClick()
        settle()
        // The size guide is expected to be added to the fragment manager.
        assertTrue(activity.supportFragmentManager.fragments.any { it is ProductSizeGuideFragment })
    }

    @Test
    fun resumingTheDetailsAgainKeepsOneSetOfLocationObservers() {
        val activity = scanned("9312340000017")
        val details = top<ProductScannerDetailsFragment>(activity)
        // The location tracker's ready state is not watched here, unlike the home screen test.
        val watched = listOf(LocationTracker.locationState, LocationLiveData.getInstance(app))
        val counts = watched.map { observers(it) }
        repeat(2) {
            for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
                // Capping the details fragment at STARTED and then RESUMED pauses and resumes only
                // that fragment, leaving the activity resumed.
                activity.supportFragmentManager.beginTransaction().setMaxLifecycle(details, state).commitNow()
        }
        assertEquals(counts, watched.map { observers(it) })
    }

    @Test
    fun unknownBarcodeShowsNotFoundWithoutRetry() {
        val activity = scanned("9300000000002")
        val view = top<ProductScannerDetailsFragment>(activity).requireView()
        // the stock lookup runs once a location fix arrives
        simulateFix(-37.8189, 145.1218)
        settle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.error_view).visibility)
        // not found is the one error screen without a retry (its texts are empty under the test host)
        assertEquals(View.GONE, view.findViewById<View>(R.id.retryButton).visibility)
    }

    @Test
    fun cameraStartsOnlyOncePermissionIsGranted() {
        // No permission is granted, so the scanner has to show its camera rationale.
        val activity = main()
        push(activity, ProductScannerFragment())
        // away and back: the scanner builds its view again
        push(activity, CategoryFragment())
        activity.onBackPressed()
        settle()
        val view = top<ProductScannerFragment>(activity).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_camera_rational).visibility)
        // No camera activity may be started before the permission is granted.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        view.findViewById<Button>(R.id.btn_camera_rationale_permit).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
        // The permission is granted in the shadow before the result is delivered, so a check the
        // fragment makes while handling the result sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_camera_rational).visibility)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // After the first capture intent is taken, no second one may be queued, so the camera is
        // started exactly once.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }
}

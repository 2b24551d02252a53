/*
 * Runs the store finder inside MainActivity with location permissions granted and a simulated
 * network fix, then walks through the store list, the suburb search, a store's bottom sheet, the
 * map, and opening a store by id. startAt() must run first, because it sets the activity field
 * that open() uses and places the device so the list has a position to sort from. Rows inside
 * RecyclerViews are read only after laidOut(), so their children exist, and settle() follows each
 * action so queued work and observers run.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.polyak.iconswitch.IconSwitch
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.productscanner.StoreLocatorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StoreFinderFragmentTest : AppTest() {

    private lateinit var activity: MainActivity

    /**
     * Starts the given fragment through the activity's NavigationHandler and returns the last
     * StoreFinderFragment in the manager, which is the one just added even when another one is
     * already on the back stack.
     */
    private fun open(fragment: StoreFinderFragment = StoreFinderFragment()): StoreFinderFragment {
        (activity as NavigationHandler).startFragment(fragment)
        settle()
        return activity.supportFragmentManager.fragments.last { it is StoreFinderFragment } as StoreFinderFragment
    }

    private fun startAt(latitude: Double, longitude: Double): StoreFinderFragment {
        preferences.setWelcomeScreenSeen(true)
        // Granting both location permissions and enabling the network provider lets the finder
        // take the fix from simulateFix() without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        activity = launch(MainActivity::class.java)
        val finder = open()
        simulateFix(latitude, longitude)
        settle()
        return finder
    }

    /**
     * Reads the text view with the given id from each child the list has laid out, so only bound
     * rows are returned, in screen order.
     */
    private fun names(list: RecyclerView, id: Int) = (0 until laidOut(list).childCount)
        .map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun nearestStoresSuburbSearchSheetAndMap() {
        val finder = startAt(-37.8102, 144.9628)
        val toggle = activity.findViewById<IconSwitch>(R.id.toggle_store_finder)
        val list = finder.childFragmentManager.fragments.first { it is StoreFinderListFragment }.requireView()
        val stores = list.findViewById<RecyclerView>(R.id.rv_store_list)
        // a postcode and a suburb name find suburbs in the bundled database; choosing one lists the stores nearest it
        val search = list.findViewById<EditText>(R.id.text_suburb_search)
        search.requestFocus()
        search.setText("3000")
        settle()
        val suburbs = list.findViewById<RecyclerView>(R.id.rv_suburb_search_result)
        // A postcode entry is expected to match exactly one suburb.
        assertEquals(listOf("Melbourne VIC, 3000"), names(suburbs, R.id.txt_suburb_search_item_name))
        suburbs.getChildAt(0).performClick()
        settle()
        // Takes the first four rows after the suburb is chosen and strips the shop prefix and
        // spaces, so only the place names are compared.
        assertEquals(listOf("Melbourne Central", "Box Hill", "Hobart", "Marion"), names(stores, R.id.txt_store_item_name).take(4).map { it.substringAfter("Northmart ").trim() })
        search.requestFocus()
        search.setText("Ho")
        // each keystroke's search replaces the last one's, which no longer reaches the list
        val earlier = ViewModelProvider(activity)[StoreLocatorViewModel::class.java].getSuburbs()
        search.setText("Hob")
        settle()
        assertEquals(0, observers(earlier))
        // The suggestion list is laid out again because its rows changed with the newer search.
        laidOut(suburbs)
        suburbs.getChildAt(0).performClick()
        settle()
        assertEquals("Hobart", names(stores, R.id.txt_store_item_name).first().substringAfter("Northmart ").trim())

        // a store's sheet: name, this week's hours, call and directions
        stores.getChildAt(0).performClick()
        settle()
        val sheet = finder.requireView()
        assertTrue(sheet.findViewById<TextView>(R.id.txt_bottom_sheet_store_name).text.contains("Hobart"))
        assertEquals(7, sheet.findViewById<TableLayout>(R.id.table_bottom_sheet_store_hours_this_week).childCount)
        assertTrue(sheet.findViewById<TextView>(R.id.txt_bottom_sheet_store_open).text.isNotEmpty())
        sheet.findViewById<Button>(R.id.btn_bottom_sheet_store_call_rect).performClick()
        // Drains the started activities until a dial intent appears, skipping any others started
        // before it.
        val dial = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_DIAL }
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0362550107", dial.data.toString())
        sheet.findViewById<Button>(R.id.btn_bottom_sheet_store_direction_rect).performClick()
        // The directions click is expected to start an intent whose link ends with a destination
        // parameter built from the store's name.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("destination=Examplemart+Hobart"))

        // the map centres on the chosen suburb with a marker on each store; tapping one shows its sheet collapsed
        toggle.performClick()
        settle()
        val mapHost = finder.childFragmentManager.fragments.first { it is StoreFinderMapFragment }
        val mapFragment = mapHost.childFragmentManager.fragments.first { it is SupportMapFragment } as SupportMapFragment
        var map: GoogleMap? = null
        // getMapAsync hands the map to a callback, so it is captured in a var and read only after
        // settle(2).
        mapFragment.getMapAsync { map = it }
        settle(2)
        val camera = map!!.cameraPosition
        // The camera target latitude must be within 0.001 degrees of Hobart's, the suburb chosen
        // last.
        assertEquals(-42.8821, camera.target.latitude, 0.001)
        val mapView = laidOut(mapFragment.requireView())
        val t = SystemClock.uptimeMillis()
        // A down and an up event at the same time and point make a tap; at this point of the
        // laid-out map view it is expected to hit a store marker, which opens the sheet collapsed
        // rather than expanded.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240f, 395f, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240f, 395f, 0))
        settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet.findViewById<View>(R.id.bottom_sheet_store)).state)
        assertTrue(sheet.findViewById<TextView>(R.id.txt_bottom_sheet_store_name).text.contains("Hobart"))
    }

    @Test
    fun storeOpenedByIdThenFinderOpenedPlain() {
        val first = startAt(-37.8189, 145.1218)
        // The ARG_STORE_ID argument makes the finder show that store's sheet at once, with no
        // search or tap.
        open(StoreFinderFragment().apply { arguments = Bundle().apply { putString("ARG_STORE_ID", "5007") } })
        assertTrue(activity.supportFragmentManager.fragments.last { it is StoreFinderFragment }.requireView()
            .findViewById<TextView>(R.id.txt_bottom_sheet_store_name).text.contains("Hobart"))
        activity.onBackPressed()
        settle()
        // the flag of the store opened by id does not carry over to the next plain store finder
        val plain = open(StoreFinderFragment())
        // The identity check confirms that a new fragment instance was made and the first one was
        // not reused.
        assertTrue(plain !== first)
        // A plain finder opened after the store-by-id one starts with its store sheet hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(plain.requireView().findViewById<View>(R.id.bottom_sheet_store)).state)
    }
}

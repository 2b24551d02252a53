/*
 * Shows stores from a view model shared across the activity as custom-icon markers on a Google map
 * hosted in a child SupportMapFragment, and positions the camera on a chosen suburb, the device
 * location or a fixed country-wide box. onCreateView starts the asynchronous map load; the
 * map-ready callback stores the GoogleMap, applies UI settings, moves the camera and adds markers.
 * Each marker's tag carries its StoreWithDetail, which a click hands back to the view model and
 * the parent StoreFinderFragment. When the page becomes visible it logs an analytics event,
 * refetches the view model and re-runs camera positioning.
 */
package com.quarator.android.target.activity.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.StoreLocatorViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.StoreWithDetail
import com.quarator.android.target.location.LocationTracker
import java.util.HashMap
import timber.log.Timber

class StoreFinderMapFragment : Fragment(), GoogleMap.OnCameraIdleListener,
    GoogleMap.OnMarkerClickListener {
    /**
     * Southwest corner (-44, 113) and northeast corner (-10, 154); the camera falls back to this
     * box when no suburb or usable location is available.
     */
    private val australiaBounds = LatLngBounds(
        LatLng(-44.0, 113.0),
        LatLng(-10.0, 154.0)
    )
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var storeFinderVm: StoreLocatorViewModel
    private lateinit var googleMap: GoogleMap
    private var cache: HashMap<*, *>? = null

    override fun onCameraIdle() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so selectedSuburb, storesList and currentLatLng are the same
        // instance other fragments of that activity read and write.
        storeFinderVm =
            ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(
                StoreLocatorViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_store_map, container, false)
        mapFragment = SupportMapFragment.newInstance()
        // getMapAsync only registers a callback, so asking before the child fragment is committed
        // works; the callback runs once the map is ready.
        loadMapAsync()
        childFragmentManager.beginTransaction()
            .replace(R.id.map, mapFragment)
            .commit()
        return view
    }

    private fun loadMapAsync() {
        // Every later method dereferences the lateinit googleMap, so none of them may run before
        // this callback assigns it.
        mapFragment.getMapAsync { googleMap ->
            this@StoreFinderMapFragment.googleMap = googleMap
            setupMap()
            addStoreMarkers()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private fun setupMap() {
        val settings = googleMap.uiSettings
        settings.isZoomControlsEnabled = false
        settings.isCompassEnabled = false
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        // googleMap is already set here, so initMap goes straight to moveCamera.
        initMap()
        googleMap.setOnCameraIdleListener(this@StoreFinderMapFragment)
        googleMap.setOnMarkerClickListener(this@StoreFinderMapFragment)
    }

    private fun addStoreMarkers() {
        // Removes earlier markers so a repeated call does not stack duplicates.
        googleMap.clear()
        // One descriptor is built and shared by every marker.
        val markerIcon = createMarkerIcon(
            requireActivity(),
            R.drawable.network__icon_lasootarget
        )

        storeFinderVm.storesList.forEach { store ->
            googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(store.store.lat, store.store.lng))
                    .icon(markerIcon)
            ).also {
                // onMarkerClick casts this tag back to StoreWithDetail.
                it.tag = store
            }
        }
    }

    private fun moveCamera() {
        val deviceWidth = resources.displayMetrics.widthPixels
        val deviceHeight = resources.displayMetrics.heightPixels

        // Without a suburb or a location fix, show the whole country
        if (storeFinderVm.selectedSuburb == null && (!LocationTracker.instance.isLocationReady(
                requireActivity().applicationContext
            ) || LocationTracker.instance.lastLocation == null)
        ) {
            // Location is ready but lastLocation is null: leave the camera where it is rather than
            // zoom out to the whole country.
            if (LocationTracker.instance.isLocationReady(requireActivity().applicationContext)) {
                return
            }
            if (storeFinderVm.selectedSuburb != null) return
            // Fits the box into the full display size with zero padding.
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    australiaBounds,
                    deviceWidth,
                    deviceHeight,
                    0
                )
            )
            return
        }

        val cameraUpdate = if (storeFinderVm.selectedSuburb == null) {
            // Shows the device's blue location dot since the camera centres on the user.
            googleMap.isMyLocationEnabled = true
            val currentLatLng = storeFinderVm.currentLatLng
            // A latitude exactly equal to this value falls back to the country-wide box instead of
            // zooming.
            if (currentLatLng.latitude == 8.94E-322) {
                googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        australiaBounds,
                        deviceWidth,
                        deviceHeight,
                        0
                    )
                )
                return
            }
            // Zoom 12 is used for both the location and the suburb case.
            CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f)
        } else {
            val suburb = storeFinderVm.selectedSuburb!!
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    suburb.latitude,
                    suburb.longitude
                ), 12f
            )
        }
        googleMap.moveCamera(cameraUpdate)
    }

    private fun createMarkerIcon(context: Context, drawableId: Int): BitmapDescriptor {
        // The drawable must exist and have a positive intrinsic size, since createBitmap rejects
        // zero or negative dimensions.
        val vectorDrawable = ContextCompat.getDrawable(context, drawableId)!!
        vectorDrawable.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        // The drawable is rendered once at its intrinsic pixel size into an ARGB_8888 bitmap.
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun initMap() {
        // Loads the map if setUserVisibleHint runs before the first callback; otherwise only
        // repositions the camera.
        if (!this::googleMap.isInitialized)
            mapFragment.getMapAsync {
                googleMap = it
                setupMap()
                addStoreMarkers()
                moveCamera()
            }
        else
            moveCamera()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        val storeDetail = marker.tag as StoreWithDetail
        storeFinderVm.selectStore(storeDetail)
        (parentFragment as StoreFinderFragment).collapseBottomSheet(storeDetail.store)
        // Returning false keeps the map's default marker behaviour of centring on the marker and
        // opening its info window.
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The suppress flag skips exactly one visibility event and is then reset, so the next
            // showing is tracked again.
            if (!StoreFinderFragment.isMapTrackingSuppressed) {
                Timber.d("Map screen is tracked")
                EventTracker.trackEvent(
                    context,
                    "StoreFinder Map View",
                    "Store"
                )
            } else
                StoreFinderFragment.isMapTrackingSuppressed = false
            parentFragment?.let {
                storeFinderVm =
                    ViewModelProvider(it.requireActivity(), ViewModelProvider.AndroidViewModelFactory(it.requireActivity().application)).get(
                        StoreLocatorViewModel::class.java
                    )
                initMap()
            }
        }
    }

    fun clearCache() {
        cache?.clear()
    }

}

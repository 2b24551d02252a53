/*
 * Runs a store finder screen with a list tab and a map tab, switched by a toggle that is added to
 * the activity's main toolbar while the fragment is resumed and removed when it stops. Selecting a
 * store in the activity-scoped view model triggers bindBottomSheet. It writes name, address and
 * phone at once, then fills the open status and weekly hours when the store's details arrive. The
 * chosen tab is saved to preferences and restored on resume. A store id passed as an argument sets
 * pendingStoreOpen and the companion flag shouldOpenArgStore, so that store opens in an expanded
 * sheet once the view exists.
 */
package com.quarator.android.target.activity.fragments

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quarator.android.target.R
import com.quarator.android.target.adapters.TabPagerAdapter
import com.quarator.android.target.activity.productscanner.StatusViewModel
import com.quarator.android.target.activity.productscanner.StoreLocatorViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.Store
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.domain.StoreWithDetail
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.StoreHoursHelper
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.NoSwipeViewPager
import com.quarator.android.target.views.ToolbarTitleView
import com.polyak.iconswitch.IconSwitch

import org.joda.time.Instant
import timber.log.Timber

/**
 * The lateinit fields are set in onCreate, onViewCreated or attachToolbarToggle, so any use before
 * those run throws.
 */
class StoreFinderFragment : BaseToolbarFragment(), IconSwitch.CheckedChangeListener {
    private lateinit var pager: ViewPager
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var toggle: IconSwitch
    private lateinit var toggleView: View
    private lateinit var viewModel: StoreLocatorViewModel
    /**
     * Makes attachToolbarToggle add the toggle only once; onStop clears it after removing the
     * view, so the next onResume adds it again.
     */
    private var toolbarAttached = false
    private lateinit var homeToolbar: androidx.appcompat.widget.Toolbar
    /**
     * Read from the ARG_STORE_ID argument in onCreate, and null when no store was requested.
     */
    private var storeId: String? = null
    /**
     * True from onCreate when a store id was passed, and cleared once the sheet collapses; while
     * it is true, showsCustomTitle leaves an expanded sheet open.
     */
    private var pendingStoreOpen = false
    /**
     * Holds "LIST" or "MAP" once restoreTabState or the toggle has run. While it is still empty, a
     * collapse in applySheetState changes nothing.
     */
    private var currentTab = ""

    companion object {
        // Set when the fragment is opened for a specific store
        var shouldOpenArgStore: Boolean = false
        // Set to skip the next view event of the list or map tab
        var isTrackingSuppressed = false
        var isMapTrackingSuppressed = false
    }
    /**
     * Only getPageTitle returns this; the toolbar text comes from StringResources in setupToolbar.
     */
    private val title = "Store Finder"
    /**
     * Fills the sheet in two phases. Fields known from storeWith are written right away while the
     * status is cleared and the hours table hidden. Status and hours are filled later, when the
     * details LiveData emits.
     */
    private fun bindBottomSheet(storeWith: StoreWithDetail) {
        val store = storeWith.store
        val address1 = store.address?.building ?: ""

        // The fragment, not the view lifecycle, owns this observer, and each bind registers a new
        // one.
        viewModel.getStoreDetails(storeWith.store.storeId).observe(this,
            object : Observer<StoreDetails?> {
                override fun onChanged(details: StoreDetails?) {
                    // Details of a store that is no longer selected are dropped.
                    if (details != null && viewModel.getSelectedStoreLiveData().value?.store?.storeId == storeWith.store.storeId) {
                        // The status may be null. In that case the text is blank and the colour
                        // stays at the default set below.
                        val status = StoreHoursHelper.getOpeningStatus(
                            requireContext(),
                            details,
                            Instant.now()
                        )
                        requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_open)
                            .text = status
                        // The check is case-sensitive: any status without the substring "Open"
                        // turns red. The colour goes back to the normal text colour at the start
                        // of every bind.
                        if (status != null && !status.contains("Open")) {
                            requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_open)
                                .setTextColor(resources.getColor(R.color.colorRedDanger))
                        }
                        // Only shown here once details exist; every new bind hides it first.
                        requireView().findViewById<TableLayout>(R.id.table_bottom_sheet_store_hours_this_week)
                            ?.setVisibility(View.VISIBLE)
                        showOpeningHours(details)
                    }
                }
            })

        requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_name).text =
            storeWith.storeName
        // Cleared before the details arrive so the status of a store shown earlier does not stay
        // visible.
        requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_open).text = ""
        requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_open).setTextColor(
            resources.getColor(R.color.store_finder_bottom_sheet_text_color)
        )
        requireView().findViewById<TableLayout>(R.id.table_bottom_sheet_store_hours_this_week)
            ?.setVisibility(View.GONE)

        // Builds three lines: building (empty when absent), street, then "locality, region,
        // postalCode". For example, B, S, L, R and P give "B\nS\nL, R, P".
        if (storeWith.store.address != null) {
            requireView().findViewById<TextView>(R.id.txt_bottom_sheet_store_address).text =
                "${address1}\n${storeWith.store.address?.streetAddress}\n${storeWith.store.address?.locality}, ${storeWith.store.address?.region}, ${storeWith.store.address?.postalCode}"
        }

        // The button shows the phone as its label. A click passes the whole store to dialStore,
        // which does nothing when phone is null.
        requireView().findViewById<Button>(R.id.btn_bottom_sheet_store_call_rect).text =
            storeWith.store.phone
        requireView().findViewById<Button>(R.id.btn_bottom_sheet_store_call_rect)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialStore(storeWith.store)
                }
            })
        requireView().findViewById<Button>(R.id.btn_bottom_sheet_store_direction_rect)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openDirections(storeWith.store)
                }
            })
    }

    /**
     * Runs from onResume with the current state and from the sheet callback on every change. A
     * collapse on the list tab hides the sheet completely, while on the map tab the sheet stays
     * collapsed; both clear pendingStoreOpen. The toolbar toggle is hidden only while the sheet is
     * expanded.
     */
    private fun applySheetState(state: Int) {
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (currentTab == "LIST") {
                hideBottomSheet()
                pendingStoreOpen = false
            } else if (currentTab == "MAP") {
                pendingStoreOpen = false
            }
        }
        toggleView.visibility = if (state == BottomSheetBehavior.STATE_EXPANDED) View.GONE else View.VISIBLE
    }

    /**
     * Selects the argument store in the view model, which fires the selected-store observer and
     * binds the sheet, then clears the flag so this runs once. The flag is set only in onCreate,
     * together with a non-null storeId, and the !! relies on that.
     */
    private fun openStoreFromArgs() {
        if (shouldOpenArgStore) {
            viewModel.selectStoreById(storeId!!)
            shouldOpenArgStore = false
            expandBottomSheet()
        }
    }

    /**
     * Moves the pager and the toggle to the saved tab and records it in currentTab. onResume calls
     * this before it sets the toggle's listener.
     */
    private fun restoreTabState() {
        val index = getInitialTabIndex()
        pager.currentItem = index
        if (index == 0) {
            toggle.setChecked(IconSwitch.Checked.LEFT)
            currentTab = "LIST"
        } else {
            toggle.setChecked(IconSwitch.Checked.RIGHT)
            currentTab = "MAP"
        }
    }

    /**
     * Inflates the toggle layout and adds it at the right end of the activity's main toolbar. It
     * also sets toggle and toggleView, which restoreTabState and applySheetState need.
     */
    private fun attachToolbarToggle() {
        if (!toolbarAttached) {
            toggleView =
                LayoutInflater.from(context).inflate(2131558634, null)
            homeToolbar = requireActivity().findViewById(R.id.toolbar_main)
            homeToolbar.addView(
                toggleView,
                Toolbar.LayoutParams(Gravity.RIGHT)
            )
            toggle = toggleView.findViewById(R.id.toggle_store_finder)
            toggle.setBackgroundColor(resources.getColor(R.color.colorToggleBackground))
            toolbarAttached = true
        }
    }

    private fun setupPager() {
        // The child fragment manager nests the tab fragments inside this one.
        pager.adapter = TabPagerAdapter(childFragmentManager)
    }

    /**
     * Rebuilds the hours table from scratch on every call, one row per day from StoreHoursHelper,
     * with the day in column 0 and the hours in column 1. The first day whose past flag is false
     * is bold as the current day. For example, if Mon and Tue are past and Wed is not, only Wed is
     * bold. When storeHours is null the label is hidden and the table stays empty.
     */
    private fun showOpeningHours(details: StoreDetails) {
        requireView().findViewById<TableLayout>(R.id.table_bottom_sheet_store_hours_this_week)
            .removeAllViews()
        val lightTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        val boldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)

        if (details.storeHours != null) {
            requireView().findViewById<TextView>(R.id.txt_label_bottom_sheet_store_opening_hours)
                ?.setVisibility(View.VISIBLE)
            var isCurrentDay = true

            StoreHoursHelper.getWeekDays(requireContext(), details).forEach { day ->
                var isBold = false
                // past must be non-null for every day or the !! throws; isCurrentDay makes sure at
                // most one row is bold.
                if (!day.past!! && isCurrentDay) {
                    isCurrentDay = false
                    isBold = true
                }
                val row = TableRow(context)
                val lp = TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT
                )
                row.layoutParams = lp
                val dayTextView = TextView(context)
                dayTextView.setTypeface(if (isBold) boldTypeface else lightTypeface)
                dayTextView.setTextColor(dayTextView.resources.getColor(R.color.black_text))
                dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                dayTextView.text = day.day.toString()
                row.addView(dayTextView, 0)
                val timeTextView = TextView(context)
                timeTextView.setTypeface(if (isBold) boldTypeface else lightTypeface)
                timeTextView.setTextColor(timeTextView.resources.getColor(R.color.black_text))
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // The leading spaces make the gap between the day column and the hours column.
                timeTextView.text = "               " + day.hours
                row.addView(timeTextView, 1)
                requireView().findViewById<TableLayout>(R.id.table_bottom_sheet_store_hours_this_week)
                    .addView(row)
            }
        } else {
            requireView().findViewById<TextView>(R.id.txt_label_bottom_sheet_store_opening_hours)
                ?.setVisibility(View.GONE)
        }
    }

    /**
     * Returns 1 (map) only when fine location is granted and the saved mode is anything but
     * "LIST". Otherwise it returns 0 (list), so without location the list is always shown.
     */
    private fun getInitialTabIndex(): Int {
        return if (AppUtils.isPermissionGranted(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) &&
            appPreferences.getStoreFinderMode() != "LIST"
        ) 1
        else 0
    }

    private fun saveTab(tab: String) {
        appPreferences.setStoreFinderMode(tab)
    }

    /**
     * The toggle lives in the activity's toolbar, not in this fragment's view, so it is removed
     * here. Clearing the flag lets onResume add it again.
     */
    override fun onStop() {
        Timber.d("onStop Called")
        super.onStop()
        homeToolbar.removeView(toggleView)
        toolbarAttached = false
    }

    /**
     * attachToolbarToggle must run first, because restoreTabState, the listener call and
     * applySheetState all use toggle or toggleView.
     */
    override fun onResume() {
        super.onResume()
        attachToolbarToggle()
        restoreTabState()
        toggle.setCheckedChangeListener(this)
        // Syncs toggle visibility and pendingStoreOpen with whatever state the sheet is in now.
        applySheetState(bottomSheetBehavior.state)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pager = requireView().findViewById(R.id.pager_store_finder)
        setupPager()
        bottomSheetBehavior =
            BottomSheetBehavior.from<View>(requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_store))
                .apply {
                    // The sheet starts hidden. Every later state change goes through
                    // applySheetState.
                    state = BottomSheetBehavior.STATE_HIDDEN
                    setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(v: View, state: Int) {
                            applySheetState(state)
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                    })
                }
        // Tapping anywhere on the sheet expands it.
        requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_store)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    expandBottomSheet()
                }

            })
        // Bound to the view lifecycle, so the sheet is rebound for each selection only while the
        // view exists. Because the view model is scoped to the activity, other fragments of that
        // activity can change the selection.
        viewModel.getSelectedStoreLiveData().observe(viewLifecycleOwner, object : Observer<StoreWithDetail> {
            override fun onChanged(value: StoreWithDetail) {
                bindBottomSheet(value)
            }
        })
        // Must come after the observer above so the selection it makes binds the sheet.
        openStoreFromArgs()
        requireView().findViewById<Button>(R.id.find_more_stores)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventTracker.trackEvent(
                        context,
                        "Location_Store_Finder_Click",
                        "Store"
                    )
                    hideBottomSheet()
                }

            })
    }

    /**
     * If the sheet is expanded and no argument store is pending, this hides the sheet and returns
     * true. Otherwise it calls the base method, ignores its result, and returns false.
     */
    override fun showsCustomTitle(): Boolean =
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && !pendingStoreOpen) {
            hideBottomSheet()
            true
        } else {
            super.showsCustomTitle()
            false
        }

    override fun setupToolbar(toolbar: androidx.appcompat.widget.Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.title?.text = StringResources.getMessage("StoreFinderNavigationBarTitle")
    }

    override fun getPageTitle(): String =
        title

    /**
     * Only logs and expands; the store shown is whatever the view model last selected.
     */
    fun onStoreClicked(store: Store) {
        EventTracker.trackEvent(
            context,
            "StoreFinder Store Clicked",
            "Store",
            "Store ID",
            store.storeId
        )
        expandBottomSheet()
    }

    /**
     * Both go through the sheet callback, so applySheetState runs for each.
     */
    fun expandBottomSheet() = bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    fun hideBottomSheet() = bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    /**
     * The view model comes from the activity's store, so it survives this fragment being
     * recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storeId = arguments?.getString("ARG_STORE_ID")
        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(StoreLocatorViewModel::class.java)
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StatusViewModel::class.java)
        // The flag lives in the companion, so it outlives this instance; each instance sets it.
        if (storeId != null) {
            pendingStoreOpen = true
            shouldOpenArgStore = true
        } else {
            shouldOpenArgStore = false
        }
    }

    /**
     * Removes spaces from the number before building the tel URI, so "555 123 4567" becomes
     * tel:5551234567. ACTION_DIAL only pre-fills the dialer; it does not place the call.
     */
    fun dialStore(store: Store) {
        EventTracker.trackEvent(
            context,
            "StoreFinder Store Call Clicked",
            "Store",
            "Store ID",
            store.storeId
        )
        store.phone?.let { phone ->
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.fromParts("tel", phone.replace(" ", ""), null)
            )
            navigator.startIntent(intent)
        }
    }

    fun openDirections(store: Store) {
        EventTracker.trackEvent(
            context,
            "StoreFinder Store Directions Clicked",
            "Store",
            "Store ID",
            store.storeId
        )
        // Appends the locality to a fixed prefix with spaces turned into +, so "Palo Alto" gives
        // prefix+Palo+Alto. With no locality, only the prefix is left.
        val destination = "Examplemart+${store.address?.locality?.replace(" ", "+") ?: ""}"
        val mapsUri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$destination")
        startActivity(Intent(Intent.ACTION_VIEW, mapsUri))
    }

    /**
     * Logs the same event as onStoreClicked but collapses the sheet. applySheetState then hides it
     * on the list tab and leaves it collapsed on the map tab.
     */
    fun collapseBottomSheet(store: Store) {
        EventTracker.trackEvent(
            context,
            "StoreFinder Store Clicked",
            "Store",
            "Store ID",
            store.storeId
        )
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Each side moves the pager, saves the mode, updates currentTab and hides the sheet. A null
     * side changes nothing.
     */
    override fun onCheckedChanged(side: IconSwitch.Checked?) {
        when (side) {
            IconSwitch.Checked.LEFT -> {
                view?.findViewById<NoSwipeViewPager>(R.id.pager_store_finder)
                    ?.setCurrentItem(0)
                saveTab("LIST").also { currentTab = "LIST" }
                hideBottomSheet()
            }
            IconSwitch.Checked.RIGHT -> {
                view?.findViewById<NoSwipeViewPager>(R.id.pager_store_finder)
                    ?.setCurrentItem(1)
                saveTab("MAP").also { currentTab = "MAP" }
                hideBottomSheet()
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_store_finder, container, false)

    override fun onDestroy() {
        Timber.d("onDestroy Called")
        super.onDestroy()
        // homeToolbar is only set once the fragment has resumed, so the check avoids an
        // uninitialized-property error.
        if (this::homeToolbar.isInitialized)
            homeToolbar.removeView(toggleView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

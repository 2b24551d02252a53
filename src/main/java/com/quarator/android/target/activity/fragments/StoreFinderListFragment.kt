/*
 * Shows stores near the device's location, or near a suburb the user picks from a search box, as a
 * child of a StoreFinderFragment. onCreate fetches a view model scoped to the activity,
 * onViewCreated wires the store list, both adapters, the share-location button and the search
 * listeners, and onResume observes LocationTracker.locationState, mapping each state onto the
 * progress bar, the button text and the store list. Typed text goes to the view model, and its
 * suburb results fill a suggestion overlay. Picking a suggestion closes the overlay and reloads
 * the stores around that suburb. Store and directions taps are passed up to the parent fragment,
 * and onPause stops location observation until the next onResume.
 */
package com.quarator.android.target.activity.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.adapters.StoreAdapter
import com.quarator.android.target.adapters.SuburbSearchAdapter
import com.quarator.android.target.activity.productscanner.StoreLocatorViewModel as StoreFinderViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.StoreWithDetail
import com.quarator.android.target.domain.Suburb
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.StringResources
import timber.log.Timber

/**
 * The adapters call back into this fragment for store, directions and suburb taps, and the
 * fragment is also the search field's focus listener.
 */
class StoreFinderListFragment : Fragment(), StoreAdapter.StoreListener,
    View.OnFocusChangeListener, SuburbSearchAdapter.SuburbListener {

    /**
     * Set in onCreate and shared through the activity, so it must not be read before onCreate
     * runs.
     */
    private lateinit var mStoreFinderVm: StoreFinderViewModel
    /**
     * Both adapters are created in onViewCreated, before setupSearchListeners registers the text
     * watcher that uses suburbAdapter.
     */
    private lateinit var storeAdapter: StoreAdapter
    private lateinit var suburbAdapter: SuburbSearchAdapter

    /**
     * Zero until the first suburb is picked. It is the id of the last suburb whose stores were
     * loaded, and the placeholder row for an empty search reuses it.
     */
    private var selectedSuburbId: Int = 0

    private val handler = Handler()
    /**
     * Passed unchanged to getNearbyStores for both device-location and suburb lookups.
     */
    private val searchRadius = 10

    /**
     * Setting empty text fires the text watcher, which hides the clear button, empties the
     * suggestions and sends an empty search to the view model.
     */
    private fun clearSearchText() {
        requireView().findViewById<EditText>(R.id.text_suburb_search).setText("")
    }


    /**
     * Closes the overlay and resets the search. Because it also drops every locationState observer
     * tied to the view lifecycle, later device locations no longer replace a suburb's store list
     * until onResume registers again.
     */
    private fun hideSuggestions() {
        requireView().findViewById<FrameLayout>(R.id.suburb_search_suggestion_bg).visibility =
            View.GONE
        requireView().findViewById<EditText>(R.id.text_suburb_search).clearFocus()
        hideKeyboard()
        clearSearchText()
        mStoreFinderVm.resetSuburbResults()
        // Stop listening for location updates
        LocationTracker.locationState.removeObservers(viewLifecycleOwner)
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.text_suburb_search).windowToken, 0)
    }

    /**
     * A null location, or a location while LocationTracker reports location as not ready, swaps
     * the store list for the no-location prompt.
     */
    private fun updateStoreList(location: Location?) {
        if (LocationTracker.isLocationReady(requireActivity().applicationContext) && location != null) {
            showStoresNear(location)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_store_list).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_store_finder_no_location).visibility =
                View.VISIBLE
        }
    }

    /**
     * Runs each time the search field gains focus. It attaches the suggestion list to
     * suburbAdapter and feeds it the view model's suburb results for as long as the view exists,
     * ignoring null results.
     */
    private fun setupSuburbList() {
        requireView().findViewById<RecyclerView>(R.id.rv_suburb_search_result).layoutManager =
            LinearLayoutManager(context)
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        decoration.setDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_search_list)!!
        )
        requireView().findViewById<RecyclerView>(R.id.rv_suburb_search_result).addItemDecoration(
            decoration
        )
        requireView().findViewById<RecyclerView>(R.id.rv_suburb_search_result).adapter =
            suburbAdapter

        mStoreFinderVm.getSuburbs().observe(viewLifecycleOwner, object : Observer<List<Suburb>> {
            override fun onChanged(suburbs: List<Suburb>?) {
                suburbs?.let {
                    suburbAdapter.setSuburbs(it)
                }
            }

        })
    }

    /**
     * The view model may return null, which reaches setStores as null rather than as an empty
     * list.
     */
    private fun showStoresNear(location: Location) {
        requireView().findViewById<RecyclerView>(R.id.rv_store_list).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_store_finder_no_location).visibility = View.GONE
        storeAdapter.setStores(mStoreFinderVm.getNearbyStores(searchRadius, location)?.toList())
    }

    /**
     * The clear button starts hidden and only appears once the field holds text.
     */
    private fun setupSearchListeners() {
        requireView().findViewById<ImageView>(R.id.btn_clear_search_content).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.text_suburb_search).onFocusChangeListener = this

        requireView().findViewById<EditText>(R.id.text_suburb_search).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Records the text that onSuburbSelected later reports in its analytics event.
                    mStoreFinderVm.setSearchQuery(charSequence.toString())

                    charSequence?.let {
                        // Non-empty text shows the clear button. Empty text hides it and blanks
                        // the suggestions at once, without waiting for the search.
                        if (it.isNotEmpty()) {
                            requireView().findViewById<ImageView>(R.id.btn_clear_search_content).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<ImageView>(R.id.btn_clear_search_content).visibility =
                                View.GONE
                            suburbAdapter.setSuburbs(emptyList())
                        }
                    }

                    // The last keystroke's results stop reaching the list before a new search starts.
                    mStoreFinderVm.getSuburbs().removeObservers(this@StoreFinderListFragment)
                    // removeObservers above only drops observers owned by the fragment itself, so
                    // the one setupSuburbList registered with viewLifecycleOwner keeps receiving
                    // results.
                    mStoreFinderVm.searchSuburbs(charSequence.toString())
                    mStoreFinderVm.getSuburbs().observe(this@StoreFinderListFragment,
                        object : Observer<List<Suburb>> {
                            override fun onChanged(results: List<Suburb>?) {
                                var suburbList: List<Suburb>? = results
                                // Results must be non-null here. An empty list, for example after
                                // typing text that matches nothing, becomes a single prompt row,
                                // so the overlay never shows a blank list.
                                if (results!!.isNotEmpty()) {
                                    requireView().findViewById<ProgressBar>(R.id.progress_bar_location)
                                        .visibility = View.GONE
                                } else {
                                    suburbList = listOf(
                                        Suburb(
                                            selectedSuburbId,
                                            "",
                                            "Enter a valid suburb or postcode",
                                            "", 0.0, 0.0
                                        )
                                    )
                                }
                                suburbAdapter.setSuburbs(suburbList)
                            }

                        })
                }
            })

        // Tapping the dimmed area outside the suggestions closes them. Returning true consumes the
        // touch so it does not reach views underneath.
        requireView().findViewById<FrameLayout>(R.id.suburb_search_suggestion_bg)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent?): Boolean {
                    view.visibility = View.GONE
                    hideSuggestions()
                    return true
                }

            })

        // Clearing the text triggers the watcher, which in turn hides this button.
        requireView().findViewById<ImageView>(R.id.btn_clear_search_content).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    clearSearchText()
                }

            })
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Order matters here: the adapters must exist before setupSearchListeners, and the store list
     * starts on the no-location prompt until a location state arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_store_list).layoutManager =
            LinearLayoutManager(context)
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        decoration.setDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_search_list)!!
        )
        requireView().findViewById<RecyclerView>(R.id.rv_store_list).addItemDecoration(decoration)
        storeAdapter = StoreAdapter(requireContext(), this)
        suburbAdapter = SuburbSearchAdapter(requireContext(), this)

        // A null location always takes the no-location branch, whatever the tracker state.
        updateStoreList(null)
        requireView().findViewById<RecyclerView>(R.id.rv_store_list).adapter = storeAdapter
        requireView().findViewById<Button>(R.id.btn_store_finder_share_location).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The outcome of this request arrives through the locationState observer
                    // registered in onResume.
                    LocationTracker.requestLocation(requireActivity(), "StoreFinder")
                }

            })

        setupSearchListeners()
    }

    /**
     * The selection is stored in the shared view model before the parent is told. The cast fails
     * unless the parent fragment is a StoreFinderFragment.
     */
    override fun onStoreSelected(store: StoreWithDetail) {
        mStoreFinderVm.selectStore(store)
        (parentFragment as StoreFinderFragment).onStoreClicked(store.store)
    }

    /**
     * The event is tracked before hideSuggestions, because clearing the field sends an empty query
     * through the watcher to setSearchQuery.
     */
    override fun onSuburbSelected(suburb: Suburb) {
        EventTracker.trackEvent(
            context,
            "StoreFinder Search",
            "Store",
            "Query",
            mStoreFinderVm.searchQuery
        )

        hideSuggestions()
        // If the suburb is already the active suburb then there is nothing to do
        if (suburb.id != selectedSuburbId) {
            // For example, with selectedSuburbId at 0, picking suburb 42 loads its stores and
            // stores 42. Picking 42 again only closes the suggestions.
            showStoresNear(suburb.location)
            // Update the view model

            mStoreFinderVm.setSelectedSuburb(suburb)
            selectedSuburbId = suburb.id

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to the activity lets this fragment and the others in the same
        // activity see the same selected store and suburb.
        mStoreFinderVm = ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(
            StoreFinderViewModel::class.java
        )

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_store_finder_list, container, false)
    }

    /**
     * Only a gain of focus on the search field matters here. Losing focus changes nothing, and the
     * overlay is closed by hideSuggestions instead.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v == requireView().findViewById<EditText>(R.id.text_suburb_search)) {
            if (hasFocus) {
                requireView().findViewById<FrameLayout>(R.id.suburb_search_suggestion_bg).visibility =
                    View.VISIBLE
                setupSuburbList()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the parent has set isTrackingSuppressed, this visible transition is not tracked and
        // the flag is cleared, so the next one is tracked.
        if (isVisibleToUser) {
            if (!StoreFinderFragment.isTrackingSuppressed) {
                Timber.d("Store List screen is tracked")
                EventTracker.trackEvent(context, "StoreFinder List View", "Store")
            } else {
                StoreFinderFragment.isTrackingSuppressed = false
            }
        }
    }

    /**
     * Uses the same parent cast as onStoreSelected.
     */
    override fun onDirectionsRequested(store: StoreWithDetail) {
        (parentFragment as StoreFinderFragment).openDirections(store.store)
    }


    /**
     * Pairs with onResume, which starts observation again.
     */
    override fun onPause() {
        super.onPause()
        // onResume observes these again.
        LocationTracker.stopObserving(viewLifecycleOwner, requireContext())
    }

    /**
     * Location observation is started again on every resume, and locationState drives the whole
     * store area from then on.
     */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.apply {
            LocationTracker.observeLocation(this, requireActivity(), "StoreFinder")
        }
        LocationTracker.locationState.observe(viewLifecycleOwner,
            object : Observer<LazyValue<out LocationState>> {
                override fun onChanged(event: LazyValue<out LocationState>) {
                    val state: LocationState = event.value
                    Timber.i("%s %s", "StoreFinderListFragment LocationState:", state.toString())
                    when (state) {
                        // Loading, disabled services and every kind of denial all end on the
                        // no-location prompt, with the button relabelled to ask for location
                        // services.
                        LocationState.Loading,
                        LocationState.LocationResult.Unavailable.ServicesDisabled,
                        LocationState.PermissionState.PermissionDenied.DeniedOnce,
                        LocationState.PermissionState.PermissionDenied.DeniedForever,
                        LocationState.PermissionState.PermissionDenied.DeniedWithRationale -> {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_location).visibility =
                                View.GONE

                            requireView().findViewById<Button>(R.id.btn_store_finder_share_location).text =
                                getString(R.string.location_enable_services)

                            updateStoreList(null)
                        }
                        // Once permission is granted, observation starts again with the fragment
                        // itself as owner rather than the view lifecycle.
                        LocationState.PermissionState.PermissionGranted -> {
                            LocationTracker
                                .observeLocation(this@StoreFinderListFragment, requireActivity(),
                                    "StoreFinder"
                                )
                        }
                        // While searching, only the spinner shows; both the list and the prompt
                        // are hidden.
                        LocationState.Searching -> {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_location).visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_store_list).visibility =
                                View.GONE
                            requireView().findViewById<View>(R.id.view_store_finder_no_location).visibility =
                                View.GONE
                        }
                        // A timeout shows the failure text and a retry label on the same
                        // share-location button, then falls back to the prompt.
                        LocationState.LocationResult.Unavailable.Timeout -> {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_location).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.textview_share_locatiom)
                                .text =
                                getString(R.string.store_auto_location_failed)
                            requireView().findViewById<Button>(R.id.btn_store_finder_share_location).text =
                                StringResources.getMessage("ActionTryAgain")

                            updateStoreList(null)
                        }
                        is LocationState.LocationResult.Available -> {
                            Timber.i(
                                "%s Location ready %f %f",
                                "StoreFinderListFragment LocationState:",
                                state.location.latitude,
                                state.location.longitude
                            )
                            requireView().findViewById<ProgressBar>(R.id.progress_bar_location).visibility =
                                View.GONE
                            // updateStoreList still checks isLocationReady, so even an available
                            // location can end on the prompt.
                            updateStoreList(state.location)
                        }
                    }
                }
            })
    }
}

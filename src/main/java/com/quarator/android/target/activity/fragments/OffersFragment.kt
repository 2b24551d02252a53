/*
 * Lists discount groups and opens one group's offers, either when the user taps it or once on its
 * own for a category given at creation. onCreate reads that optional category and gets the
 * DiscountGroupViewModel from parentActivity. onViewCreated builds the adapter and then calls
 * loadOffers. loadOffers observes the groups for the life of the view and switches between the
 * progress view, the list and the error view. Adapter taps come back through the OffersListener
 * callbacks, which log an event and open product details or the group's offers.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.adapters.OffersAdapter
import com.quarator.android.target.activity.productscanner.DiscountGroupViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import timber.log.Timber

class OffersFragment : BaseToolbarFragment(), OffersAdapter.OffersListener{

    private lateinit var offersViewModel: DiscountGroupViewModel
    private lateinit var categoryAdapter: OffersAdapter
    /**
     * Category passed to newInstance; null when none was given, or once loadOffers has used it for
     * automatic navigation.
     */
    private var categoryName: String? = null

    override fun getPageTitle(): String = "Offer List"

    override fun setupToolbar(toolbar: Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.apply {
            title?.text = StringResources.getMessage("OffersNavigationBarTitle")
        }
    }

    companion object {
        private val categoryKey = "category"

        /**
         * Stores the category under categoryKey so that onCreate can read it back; fragment
         * arguments are kept when the fragment is recreated.
         */
        fun newInstance(category: String): OffersFragment {
            val fragment = OffersFragment()
            val args = Bundle()
            args.putString(categoryKey,category)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val arguments = requireArguments()
            categoryName = arguments.getString(categoryKey)
        }
        val application = requireActivity().application
        // The owner is parentActivity, so fragments that ask the same owner with the same class
        // get the same DiscountGroupViewModel instance.
        offersViewModel = ViewModelProvider(parentActivity, ViewModelProvider.AndroidViewModelFactory(application)).get(
            DiscountGroupViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.layoutManager = layoutManager
        // The card count comes from remote config, and this fragment is passed for both of the
        // adapter's last two parameters.
        categoryAdapter = OffersAdapter(
            requireContext(),
            RemoteConfigUtil.getInstance().getOffersCardCount(),
            this,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.adapter = categoryAdapter
        // Must run after categoryAdapter is assigned, because the success branch of loadOffers
        // hands the data to the lateinit adapter.
        loadOffers()
    }

    override fun onCategoryClick(discountGroup: DiscountGroup) {
        EventTracker.trackEvent(context,
            "OfferScreen See More Click","Offer", "category",discountGroup.category)
        // Category goes to appPreferences before the next screen is shown.
        appPreferences.incrementCategoryClick(discountGroup.category)
        navigateToOffers(discountGroup)
    }

    override fun onOfferClick(product: ProductViewData, position: Int?) {
        // Position is logged one-based: adapter position 0 is sent as "1", and a null position is
        // sent as the string "null".
        EventTracker.trackEvent(context,
            "OfferScreen Product Click","Offer", "category",product.category, "Position", (position?.plus(1)).toString())
        navigator.showFragment(ProductDetailsFragment.create(requireContext(),product,StringResources.getMessage("PDPNavigationBarTitle")))
    }

    /**
     * Clears any earlier error and shows the progress view before observing, so a retry starts
     * from the loading look. The observer is tied to viewLifecycleOwner, so updates stop when the
     * view is destroyed.
     */
    private fun loadOffers() {
        hideErrorState()
        requireView().findViewById<LinearLayout>(R.id.progress_view)!!.visibility = View.VISIBLE
        offersViewModel.loadDiscountGroups().observe(viewLifecycleOwner, Observer {
            it?.let {
                // Statuses other than SUCCESS and ERROR change nothing, so the progress view shown
                // at the start stays up.
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        Timber.d("Number of Discount group is ${it.data?.size}")
                        // A successful load turns caching on in the view model, and an error turns
                        // it off.
                        offersViewModel.setCacheEnabled(true)
                        requireView().findViewById<LinearLayout>(R.id.progress_view)!!.visibility = View.GONE
                        // Automatic navigation happens only if findGroupByCategory finds a group.
                        // categoryName is cleared before navigating, so later successes or a retry
                        // do not open it again. If no group matches, categoryName stays set and is
                        // tried again on the next success.
                        categoryName?.let {
                            offersViewModel.findGroupByCategory(it)?.let {
                                categoryName = null
                                navigateToOffers(it)
                            }
                        }
                        // The adapter receives the data even after automatic navigation; it.data
                        // may be null, as the log line above allows.
                        categoryAdapter.setGroups(it.data);
                    }
                    Resource.Status.ERROR -> {
                        Timber.e("Error is: ${it.error?.message}")
                        offersViewModel.setCacheEnabled(false)
                        requireView().findViewById<LinearLayout>(R.id.progress_view)!!.visibility = View.GONE
                        // Only NETWORK_UNAVAILABLE and SERVER_ERROR show the error view. With any
                        // other or null error type, the progress view is hidden and the list stays
                        // visible with whatever it held before.
                        it.errorType?.let {
                            when (it) {
                                Resource.ErrorType.NETWORK_UNAVAILABLE -> {
                                    Timber.e("No internet")
                                    showErrorState(StringResources.getMessage("NetworkUnavailable"))
                                }
                                Resource.ErrorType.SERVER_ERROR -> {
                                    Timber.e("Server problem")
                                    showErrorState(StringResources.getMessage("SomethingIsWrongMessage"))
                                }
                                else -> {}
                            }
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Hides the list, shows the message and wires the retry button to loadOffers, which calls
     * hideErrorState first to reverse these steps.
     */
    private fun showErrorState(retryText: String) {
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.errorView)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.errorTitleView)!!.text = retryText
        requireView().findViewById<Button>(R.id.retryButton)!!.text = StringResources.getMessage("ActionRetry")

        requireView().findViewById<Button>(R.id.retryButton)!!.setOnClickListener {
            loadOffers()
        }
    }

    private fun hideErrorState() {
        requireView().findViewById<LinearLayout>(R.id.errorView)!!.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.visibility = View.VISIBLE
    }

    /**
     * Navigate to Offers.
     */
    private fun navigateToOffers(discountGroup: DiscountGroup) {
        // The group is set on the view model before OffersFragment2 is shown through navigator.
        offersViewModel.setSelectedCategory(discountGroup)
        navigator.showFragment(OffersFragment2())
    }

}

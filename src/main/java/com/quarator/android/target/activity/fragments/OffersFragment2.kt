/*
 * Lists the products of the offer category selected in a shared offers view model, with a toolbar
 * heading that names the category and a sort menu. The view model is fetched in onCreate, before
 * any view exists, and every later step reads it again instead of keeping a copy. If no category
 * is selected when the view is created, the fragment hands over to OffersFragment and builds no
 * list. Sorting goes out through a bottom sheet and comes back through onSortSelected, which
 * stores the choice and reloads the list from the view model.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.adapters.ProductsAdapter
import com.quarator.android.target.activity.productscanner.DiscountGroupViewModel as OffersViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import java.util.Locale

class OffersFragment2 : BaseToolbarFragment(), ProductsAdapter.ProductListener, SortBottomSheet2.SortListener {

    private val offerListTitle = "Offer List"
    private lateinit var productAdapter: ProductsAdapter
    private lateinit var offersViewModel: OffersViewModel

    override fun getPageTitle(): String
        = offerListTitle

    private fun setSupportToolbar(toolbar: Toolbar?) {
        if (toolbar != null) {
            val activity = activity as AppCompatActivity
            activity.setSupportActionBar(toolbar)
            // Cleared after setSupportActionBar, which can put the activity's own title on the
            // toolbar; the visible heading is the text setupToolbar puts on the title view.
            toolbar.title = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val group = offersViewModel.getSelectedCategory()
        if (group != null) {
            val rvRecommended = requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)
            rvRecommended!!.layoutManager = LinearLayoutManager(context)
            productAdapter = ProductsAdapter(requireContext(), this, this)
            requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)!!.adapter = productAdapter
            productAdapter.setProducts(group.products)
        } else {
            navigator.startFragment(OffersFragment(), false)
        }
    }

    override fun onProductTapped(product: ProductViewData) {
        // Position is the product's index in the selected group, so it is -1 if the product is not
        // in it and the text "null" when no category is selected.
        EventTracker.trackEvent(
            context,
            "OfferCategory Product Click", "Offer",
            "category", offersViewModel.getSelectedCategory()?.category,
            "Position", offersViewModel.getSelectedCategory()?.products?.indexOf(product).toString()
        )
        navigator.startFragment(ProductDetailsFragment.create(requireContext(), product, StringResources.getMessage("PDPNavigationBarTitle")))
    }

    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {
        view?.title?.let {
            // For a category "dairy" the heading is the OffersNavigationBarTitle message followed
            // by " | Dairy"; with no selected category it ends in "null".
            val category = offersViewModel.getSelectedCategory()?.category?.replaceFirstChar { it.titlecase(Locale.getDefault()) }
            it.text = StringResources.getMessage("OffersNavigationBarTitle") + " | " + category
        }
        setSupportToolbar(toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to parentActivity rather than to this fragment, so the selected category and sort
        // option are the ones other screens set through the same owner.
        offersViewModel = ViewModelProvider(parentActivity, ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(OffersViewModel::class.java)
        // Without this, onCreateOptionsMenu is not called and the sort action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fragment_offers, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSortSelected(tag: String) {
        EventTracker.trackEvent(context, "OfferCategory Sort Click", "Offer",
                "Sort Type", tag)
        offersViewModel.setSortOption(tag)

        val rvRecommended = requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)
        val layoutManager = rvRecommended!!.layoutManager!!
        // Returns to the top so the reordered list is seen from its first item.
        layoutManager.scrollToPosition(0)

        val group = offersViewModel.getSelectedCategory()
        productAdapter.setProducts(group?.products)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort -> {
                // The sheet gets the current option and this fragment as listener, and the choice
                // comes back through onSortSelected.
                val sheet = SortBottomSheet2(this, offersViewModel.getSortOption())
                sheet.show(requireActivity().supportFragmentManager, "bottomSheet")
            }
        }
        return super.onOptionsItemSelected(item)
    }

}

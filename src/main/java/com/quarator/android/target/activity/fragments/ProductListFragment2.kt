/*
 * Shows a paged two-column grid of products for a brand, category code, search keyword or
 * sub-category taken from the fragment arguments, with category, sort and filter bottom sheets.
 * onCreate copies the arguments into fields and into ProductListViewModel. onCreateView wires the
 * recycler and starts the first load only once, and onViewCreated subscribes to the view model's
 * product list and response LiveData. Each successful response goes through handleResponse, which
 * lets the view model absorb it and then refreshes the auto-correct header, the three buttons, the
 * initial category sheet and any open filter sheet. Sorting, filtering and resets clear the
 * products, scroll to the top and ask the view model for a new first page. Reaching the bottom of
 * the list requests the next page.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.adapters.PLPAdapter
import com.quarator.android.target.adapters.PLPAdapter.PLPAdapterListener
import com.quarator.android.target.activity.productscanner.ProductListViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.Facet
import com.quarator.android.target.domain.FacetOption
import com.quarator.android.target.domain.PLPListItem
import com.quarator.android.target.domain.PLPProduct
import com.quarator.android.target.domain.PLPResponse
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.domain.SubCategoryDetail
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ProductTileView
import com.quarator.android.target.views.SearchView
import com.quarator.android.target.views.SearchViewContract.SearchViewCallback
import com.quarator.android.target.views.SpacingItemDecoration
import com.quarator.android.target.views.StickyHeaderDecoration
import com.quarator.android.target.views.ToolbarTitleView
import timber.log.Timber

/**
 * Serves as the callback target for the search view, the adapter and all three sheets. Each sheet
 * gets this fragment as its listener and reports back through onSortSelected, onOptionSelected,
 * onFiltersReset or onQuerySelected.
 */
class ProductListFragment2 : BaseToolbarFragment(), SearchViewCallback, PLPAdapterListener, SortBottomSheet.SortListener, FacetOptionSheet.FacetOptionListener, FilterSheet.FilterListener {

    // Sizes the status bar spacer to the top system window inset.
    private object StatusBarInsetListener : View.OnApplyWindowInsetsListener {
        /**
         * The spacer's height becomes the top system inset, so a 24 px status bar gives a 24 px
         * spacer. The insets are returned unconsumed so other views still receive them.
         */
        override fun onApplyWindowInsets(viewToAdjust: View, insets: WindowInsets): WindowInsets {
            val params = viewToAdjust.layoutParams
            params.height = insets.systemWindowInsetTop
            viewToAdjust.layoutParams = params
            return insets
        }
    }

    /**
     * AndroidViewModelFactory.create constructs a new instance directly rather than taking one
     * from a ViewModelStore, so this view model lives exactly as long as this fragment object.
     */
    private lateinit var viewModel: ProductListViewModel

    /**
     * Set only by setupToolbar when it receives a non-null toolbar; showToolbar makes it visible
     * again.
     */
    private var toolbar: Toolbar? = null
    private var toolbarTitle: ToolbarTitleView? = null
    /**
     * These lateinit views are assigned in onCreateView, so any lambda that touches them, such as
     * showErrorView or showProductsView, must run only after the view exists.
     */
    private lateinit var productsRecycler: RecyclerView
    private lateinit var errorView: View
    private lateinit var categoryButton: Button
    private lateinit var sortButton: Button
    private lateinit var filterButton: Button
    /**
     * Nullable so hideShimmer can look it up again from the view it is given.
     */
    private var shimmerView: View? = null

    /**
     * Filled from the arguments in onCreate. Each companion factory sets exactly one of these four
     * fields, and setupToolbar checks them in the order searchQuery, brandName, categoryCode,
     * subCategory.
     */
    private var brandName: String? = null
    private var categoryCode: String? = null
    private var searchQuery: String? = null
    /**
     * Caches the view model's corrected text so updateHeader can rebuild the auto-correct header
     * even after the view model stops reporting it.
     */
    private var correctedQuery: String? = null
    private var subCategory: SubCategoryDetail? = null
    /**
     * When false, showCategoryFacet shows the category sheet and dismisses it at once, and
     * showErrorView and onStop leave categorySheet alone. Tapping the category button sets it back
     * to true.
     */
    private var expandCategory = true

    /**
     * Survives view recreation, for example on return from the back stack. Because of this,
     * onCreateView loads the first page once and later only rebuilds the buttons from data the
     * view model already holds.
     */
    private var hasLoaded = false
    /**
     * Makes showInitialCategory open the category sheet at most once per fragment instead of on
     * every page response.
     */
    private var categoryShown = false
    /**
     * Keeps the observers from being registered twice. onStop resets it so the next onViewCreated
     * observes again with the new viewLifecycleOwner.
     */
    private var viewsBound = false

    /**
     * Kept so updateHeader can remove the previous sticky header before adding a new one. Without
     * it, every response would stack another header decoration.
     */
    private var autoCorrectDecoration: StickyHeaderDecoration? = null
    private var autoCorrectMsgView: TextView? = null
    /**
     * Created once in setupRecycler and reused when the view is recreated, so clearItems and
     * updateItems keep acting on the same adapter.
     */
    private var productAdapter: PLPAdapter? = null

    /**
     * The sheets are kept so showErrorView and onStop can dismiss them; filterSheet also receives
     * refreshed facets in updateFilterOptions.
     */
    private var sortSheet: SortBottomSheet? = null
    private var categorySheet: FacetOptionSheet? = null
    private var filterSheet: FilterSheet? = null

    // Full-screen error when nothing is listed yet, otherwise an error in the list footer.
    private val showMessage = { message: String, retryable: Boolean ->
        if (productAdapter?.itemCount == 0) {
            showErrorView(message, retryable)
        } else {
            showFooterError(message, retryable)
        }
    }

    private val showFooterError = { message: String, retryable: Boolean ->
        productAdapter?.showFooterError(message)
    }

    /**
     * Hides the list and fills the error layout's title and retry button. Retry restarts from the
     * first page, and non-retryable errors such as no results hide the button. Any open sheets are
     * dismissed so they don't cover the error.
     */
    private val showErrorView = { message: String, retryable: Boolean ->
        errorView.visibility = View.VISIBLE
        productsRecycler.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.errorTitleView).text = message
        requireView().findViewById<Button>(R.id.retryButton).text = StringResources.getMessage("ActionRetry")
        requireView().findViewById<Button>(R.id.retryButton).setOnClickListener { loadFirstPage() }
        requireView().findViewById<Button>(R.id.retryButton).visibility = if (!retryable) View.GONE else View.VISIBLE
        if (expandCategory) {
            categorySheet?.dismiss()
        }
        sortSheet?.dismiss()
        filterSheet?.dismiss()
    }

    /**
     * Clears the adapter before showing the placeholder so stale items don't appear under it.
     * shimmerView must already be set by onCreateView.
     */
    private val showShimmer = {
        productAdapter?.clearItems()
        shimmerView!!.visibility = View.VISIBLE
    }

    /**
     * The title comes from the first non-null of searchQuery, brandName, categoryCode and
     * subCategory. The category name from ProductMapper is parsed as HTML and falls back to the
     * generic browse title when none is found.
     */
    override fun setupToolbar(toolbar: Toolbar?, titleView: ToolbarTitleView?) {
        if (searchQuery != null) {
            titleView?.title?.text = searchQuery
        } else if (brandName != null) {
            titleView?.title?.text = Html.fromHtml(StringResources.getMessage("BrowseNavigationBarTitle"))
        } else if (categoryCode != null) {
            val categoryName = ProductMapper.findCategoryName(categoryCode!!)
            titleView?.title?.text = categoryName?.let { Html.fromHtml(it) } ?: StringResources.getMessage("BrowseNavigationBarTitle")
        } else if (subCategory != null) {
            titleView?.title?.text = subCategory!!.name
        } else {
            StringResources.getMessage("BrowseNavigationBarTitle")
        }

        this.toolbarTitle = titleView
        if (toolbar != null) {
            this.toolbar = toolbar
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            // The native title is cleared because the text is shown in titleView instead.
            toolbar.title = null
        }
    }

    /**
     * Removes the old sticky header first. A corrected text from the view model wins and is
     * cached; failing that, a cached correction is reused; failing that, a plain search only sets
     * the title. Runs on every resume and every response.
     */
    private val updateHeader = {
        removeHeaderDecoration(productsRecycler)

        if (viewModel.getCorrectedSearchText() != null) {
            correctedQuery = viewModel.getCorrectedSearchText()
            showAutoCorrectHeader()
        } else if (correctedQuery != null) {
            showAutoCorrectHeader()
        } else if (searchQuery != null) {
            toolbarTitle?.title?.text = searchQuery
        }
    }

    override fun onResume() {
        super.onResume()
        updateHeader()
    }

    override fun getPageTitle(): String = "Product List"

    override fun onPause() {
        super.onPause()
        // Reports the view model's next page number under "lastPage" when the screen is left.
        EventTracker.trackEvent(context, "Product Listing Scroll", "ProductList", "category Id", categoryCode, "lastPage", viewModel.getNextPage().toString())
    }

    /**
     * Only pushes facets into a filter sheet that already exists. A sheet opened later receives
     * its facets in updateButtons.
     */
    private val updateFilterOptions = {
        if (filterSheet != null) {
            filterSheet!!.refreshFilters(viewModel.filteredFacets)
        }
    }

    /**
     * Applies only to sub-category listings. It waits until a response supplies categoryFacet, so
     * if the first response has none, a later one can still open the sheet.
     */
    private val showInitialCategory = {
        if (subCategory != null && !categoryShown) {
            val categoryFacet: Facet? = viewModel.categoryFacet
            if (categoryFacet != null) {
                showCategoryFacet(categoryFacet)
                categoryShown = true
            }
        }
    }

    /**
     * Builds a new sheet each time and replaces categorySheet. When expandCategory is false, the
     * sheet is shown and dismissed at once, but categorySheet still refers to it.
     */
    private val showCategoryFacet = { facet: Facet ->
        val sheet = FacetOptionSheet()
        sheet.category = facet
        sheet.listener = this
        categorySheet = sheet
        categorySheet?.show(requireActivity().supportFragmentManager, "bottomSheet_category")
        if (!expandCategory) {
            categorySheet?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the defaults stay: every value null and expandCategory true.
        val bundle = arguments
        if (bundle != null) {
            brandName = bundle.getString("brandName")
            categoryCode = bundle.getString("categoryCode")
            searchQuery = bundle.getString("searchQuery")
            subCategory = bundle.getParcelable("subCategory")
            // Defaults to true when absent, so only newSubCategoryInstance can turn it off.
            expandCategory = bundle.getBoolean("expandCategory", true)
        }

        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(ProductListViewModel::class.java)

        // Each non-null argument configures the view model and fires an analytics event. For a
        // search, the event is sent before the keyword is set.
        brandName?.let {
            viewModel.setBrandName(it)
            EventTracker.trackEvent(context, "Product Listing View", "ProductList", "brand name", it)
        }

        categoryCode?.let {
            viewModel.setCategoryCode(it)
            EventTracker.trackEvent(context, "Product Listing View", "ProductList", "category Id", it)
        }

        searchQuery?.let {
            EventTracker.trackEvent(context, "Search Products", "General", "Query", it)
            viewModel.setKeyword(it)
        }

        subCategory?.let {
            viewModel.setSubCategory(it)
        }

        // Without this call, onCreateOptionsMenu is never invoked and the search action would not
        // appear.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_plist, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_product_list_search) {
            openSearch()
        }
        // Returns the superclass result even after opening search, so this method itself never
        // marks the click as consumed.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_product_list_2, container, false)
        productsRecycler = view.findViewById(R.id.rv_plp_products)
        errorView = view.findViewById(R.id.error_view_plp)
        shimmerView = view.findViewById(R.id.progress_plp_shimmer)
        categoryButton = view.findViewById(R.id.btn_plp_category)
        sortButton = view.findViewById<Button>(R.id.btn_plp_sort)
        filterButton = view.findViewById<Button>(R.id.btn_plp_filter)
        setupRecycler()

        // For example, on return from product details the view is rebuilt with hasLoaded true. The
        // buttons are then re-bound from the view model's stored facets and sort data without a
        // new request.
        if (!hasLoaded) {
            loadFirstPage()
            hasLoaded = true
        } else {
            updateButtons()
        }

        return view
    }

    /**
     * Listeners are bound again on each call because the buttons are new objects after view
     * recreation and the captured data changes with each response. The category button turns
     * orange and becomes clickable only when its facet has options; otherwise it turns gray.
     */
    private fun updateButtons() {
        val categoryFacet = viewModel.categoryFacet
        val categoryList = categoryFacet?.facetOptionList
        if (categoryFacet != null && categoryList != null && !categoryList.isEmpty()) {
            categoryButton.setTextColor(resources.getColor(R.color.orange))
            categoryButton.setOnClickListener {
                expandCategory = true
                showCategoryFacet(categoryFacet)
            }
        } else {
            categoryButton.setTextColor(resources.getColor(R.color.gray_4d4d4d))
        }

        // The sort listener captures the options list at bind time, so each response re-binds it
        // with current data.
        val sortOptions = viewModel.getSortDataList()
        if (sortOptions != null && !sortOptions.isEmpty()) {
            sortButton.setOnClickListener {
                val sort = SortBottomSheet()
                sort.sortDataOptions = sortOptions
                sort.listener = this
                sortSheet = sort
                sortSheet!!.show(requireActivity().supportFragmentManager, "bottomSheet_sort")
            }
        } else {
            sortButton.setTextColor(resources.getColor(R.color.gray_4d4d4d))
        }

        val filters = viewModel.filteredFacets
        if (filters != null && !filters.isEmpty()) {
            // If any facet has a selection, a reset drawable is shown at the end of the filter
            // button; 0 on a side means no drawable there.
            var selectedFacets = false
            for (facet in filters) {
                if (facet.hasSelected()) {
                    selectedFacets = true
                    break
                }
            }

            filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selectedFacets) R.drawable.reset_filter_drawable else 0, 0);
            filterButton.setOnClickListener {
                val filter = FilterSheet()
                filter.filterFacets = filters
                filter.listener = this
                filterSheet = filter

                if (filterSheet != null) {
                    filterSheet!!.show(requireActivity().supportFragmentManager, "bottomSheet_filter")
                }
            }
        } else {
            filterButton.setTextColor(resources.getColor(R.color.gray_4d4d4d))
        }
    }

    /**
     * Brings the toolbar back once the search view closes.
     */
    override fun onSearchClosed() {
        showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requestApplyInsets makes the framework dispatch insets again so the listener sizes the
        // spacer for this new view.
        requireView().findViewById<View>(R.id.statusBarSpace_plp).setOnApplyWindowInsetsListener(StatusBarInsetListener)
        ViewCompat.requestApplyInsets(requireView().findViewById(R.id.statusBarSpace_plp))

        if (!viewsBound) {
            observeProducts()
            observeResponse(view)
            viewsBound = true
        }

        requireView().findViewById<SearchView>(R.id.search_view).setSearchViewCallback(this)
    }

    /**
     * Dismisses the sheets so they don't outlive the visible screen; the category sheet is
     * dismissed only when expandCategory is true.
     */
    override fun onStop() {
        super.onStop()
        if (expandCategory) {
            categorySheet?.dismiss()
        }
        sortSheet?.dismiss()
        filterSheet?.dismiss()
        // Observers are registered again on the next onViewCreated.
        viewsBound = false
    }

    /**
     * An empty list counts as no results only for a search after products have been appended.
     * Otherwise an empty list just clears the adapter, as happens after clearProducts during a
     * sort.
     */
    private fun observeProducts() {
        viewModel.getProducts().observe(viewLifecycleOwner, Observer<List<PLPProduct>> { products ->
            Timber.e("Product size is " + products.size)
            if (products.isEmpty() && viewModel.isProductsAppended() && searchQuery != null) {
                showError(Resource.ErrorType.NO_RESULTS)
            } else {
                // Copies the products into a new mutable list typed as the adapter's PLPListItem.
                productAdapter?.updateItems(products.toMutableList<PLPListItem>())
            }
        })
    }

    /**
     * Hides the shimmer for every non-null resource, including statuses that fall into the empty
     * else branch.
     */
    private fun observeResponse(view: View) {
        viewModel.getProductsResult().observe(viewLifecycleOwner, Observer<Resource<PLPResponse>> { resource: Resource<PLPResponse>? ->
            if (resource != null) {
                hideShimmer(view)
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        showProductsView()
                        // Drops any footer, such as an earlier footer error from a failed next
                        // page, before the new data is applied.
                        removeFooter()
                        handleResponse(resource.data)
                    }
                    Resource.Status.ERROR -> {
                        Timber.e(resource.error)
                        showError(resource.errorType)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Order matters: the view model must take in the response before the header, buttons, category
     * sheet and filters read from it.
     */
    private val handleResponse = { response: PLPResponse? ->
        Timber.e("Number of products is " + response?.products()?.size)
        viewModel.onResponseReceived(response)
        updateHeader()
        updateButtons()
        showInitialCategory()
        updateFilterOptions()
    }

    /**
     * A null type counts as a server error. Network and server errors use retryable messages, no
     * results uses its own non-retryable message, and any other type shows nothing.
     */
    private val showError = showError@{
        type: Resource.ErrorType? ->
        val errorType = type ?: Resource.ErrorType.SERVER_ERROR
        val message = when (errorType) {
            Resource.ErrorType.NETWORK_UNAVAILABLE -> {
                Timber.e("No internet")
                "NetworkUnavailable"
            }
            Resource.ErrorType.SERVER_ERROR -> {
                Timber.e("Server problem")
                "SomethingIsWrongMessage"
            }
            Resource.ErrorType.NO_RESULTS -> {
                Timber.e("No results")
                showMessage(StringResources.getMessage("SearchNoResultsFound"), false)
                return@showError
            }
            else -> return@showError
        }
        showMessage(StringResources.getMessage(message), true)
    }

    private val removeFooter = {
        productAdapter?.removeFooter()
    }

    private val showProductsView = {
        errorView.visibility = View.GONE
        productsRecycler.visibility = View.VISIBLE
    }

    /**
     * If shimmerView is still null, it is looked up from the given view; if neither source has it,
     * the !! below throws.
     */
    private fun hideShimmer(view: View?) {
        if (shimmerView == null)
            shimmerView = view?.findViewById(R.id.progress_plp_shimmer)

        shimmerView!!.visibility = View.GONE
    }

    /**
     * Hides the search layout and shows the toolbar again.
     */
    private val showToolbar = {
        toolbar?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
    }

    override fun onSearchEntered(fragment: BaseToolbarFragment) {
        showToolbar()
        pushFragment(fragment)
    }

    override fun onStartFragment(fragmentToStart: BaseToolbarFragment) {
    }

    /**
     * Creates the adapter only once; its bottom-reached callback loads the next page. In the span
     * lookup, product tiles take one of the two columns and every other item type takes the full
     * width, so a tile at position 0 gets 1 span and a footer gets 2.
     */
    private val setupRecycler = {
        productsRecycler.setHasFixedSize(true)
        if (productAdapter == null) {
            productAdapter = PLPAdapter(requireContext(), this, this,
                    PLPAdapter.BottomReachedListener { loadNextPage() })
        }

        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (productAdapter?.getItemViewType(position) == ProductTileView.getViewType())
                    1
                else
                    2
            }
        }
        productsRecycler.layoutManager = layoutManager
        productsRecycler.adapter = productAdapter

        val padding = AppUtils.dpToPx(context, 8)
        val decoration = SpacingItemDecoration(padding, padding)
        productsRecycler.addItemDecoration(decoration)
    }

    /**
     * Shows the recycler and hides the error view, clears items behind the shimmer, then asks for
     * the first page under the current filters.
     */
    private val loadFirstPage = {
        showProductsView()
        showShimmer()
        viewModel.loadPageForFilters()
    }

    private val loadNextPage = {
        viewModel.loadNextPage()
    }

    /**
     * newUrl is the facet query URL chosen in the filter sheet.
     */
    private val filterProducts = {
        newUrl: String ->
        showProductsView()
        showShimmer()
        viewModel.fetchProducts(newUrl)
    }

    /**
     * position indexes getSortDataList; onSortSelected checks the range before calling this.
     */
    private val sortProducts = {
        position: Int ->
        showProductsView()
        showShimmer()
        viewModel.sortProductsBy(position)
    }

    /**
     * Sheet callbacks can arrive before the recycler is assigned, so the isInitialized check
     * avoids an exception.
     */
    private val scrollToTop = {
        if (::productsRecycler.isInitialized) {
            productsRecycler.scrollToPosition(0)
        }
    }

    private val openSearch = {
        EventTracker.trackEvent(context, "Search Uplift Clicked Search Icon", "Product")
        navigator.startFragment(SearchFragment())
    }

    /**
     * Wraps both texts in double quotes before formatting auto_correct_message, so "shoos" and
     * "shoes" are passed as quoted strings.
     */
    private val buildAutoCorrectText = { searchText: String, correctedText: String ->
        val message = "\"%s\""
        val correctedMessage = "\"%s\""
        getString(R.string.auto_correct_message, String.format(message, searchText), String.format(correctedMessage, correctedText))
    }

    /**
     * Both the search text and correctedQuery must be non-null here; updateHeader calls this only
     * after correctedQuery is set.
     */
    private val showAutoCorrectHeader = {
        val searchText = viewModel.getSearchText()
        val correctedText = correctedQuery
        val autoCorrectText = buildAutoCorrectText(searchText!!, correctedText!!)
        addAutoCorrectHeader(productsRecycler, R.layout.item_text_product_list, autoCorrectText)
    }

    private fun addAutoCorrectHeader(view: RecyclerView, headerRes: Int, text: String) {
        // Inflated without a parent because StickyHeaderDecoration draws the header instead of
        // adding it to the view hierarchy.
        val header = LayoutInflater.from(view.context).inflate(headerRes, null)
        autoCorrectMsgView = header.findViewById(R.id.auto_correct_msg)
        autoCorrectMsgView!!.setText(text)
        autoCorrectMsgView!!.visibility = View.VISIBLE
        autoCorrectDecoration = StickyHeaderDecoration(header)
        view.addItemDecoration(autoCorrectDecoration!!)
    }
    
    /**
     * Removes only the last decoration stored in autoCorrectDecoration.
     */
    private val removeHeaderDecoration = {
        view: RecyclerView ->
        if (autoCorrectDecoration != null) view.removeItemDecoration(autoCorrectDecoration!!)
    }

    /**
     * Opens product details with only the rating, brand, base product code and URL filled in;
     * every other field is null, zero or false.
     */
    override fun onProductClicked(product: PLPProduct, position: Int?) {
        val productUrl = product.url
        EventTracker.trackEvent(context, "Product Listing Item Clicked", "ProductList",
                "category Id", categoryCode,
                "Product Code", product.getBaseProductCode(),
                "Position", position.toString())

        navigator.startFragment(ProductDetailsFragment.create(requireContext(), ProductViewData(
                product.getAverageRating(),
                product.getBrand(),
                product.getBaseProductCode(),
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                0f,
                0,
                productUrl,
                null
        ), StringResources.getMessage("PDPNavigationBarTitle"))
        )
    }

    /**
     * A footer retry requests the next page again instead of starting over.
     */
    override fun onRetryRequested() {
        loadNextPage()
    }

    /**
     * Out-of-range positions are ignored. A valid pick tracks the sort name, clears products,
     * scrolls to the top and reloads sorted.
     */
    override fun onSortSelected(position: Int) {
        val sortDataList = viewModel.getSortDataList()
        if (sortDataList != null && sortDataList.size > position) {
            val sortData = sortDataList[position]
            EventTracker.trackEvent(context, "Product Listing Sort Clicked", "ProductList", "Sort Type", sortData.name)
            viewModel.clearProducts()
            scrollToTop()
            sortProducts(position)
        }
    }

    override fun onOptionSelected(category: FacetOption) {
        // Opens a new listing for the chosen sub-category with expandCategory true, so that screen
        // keeps its category sheet open.
        navigator.startFragment(newSubCategoryInstance(SubCategoryDetail(category.name, category.queryUrl), true))
        categorySheet?.dismiss()
    }

    /**
     * The filter sheet shows loading until updateFilterOptions refreshes it. If the view model has
     * a reset URL, products reload from it without the shimmer; otherwise the normal first-page
     * load runs.
     */
    override fun onFiltersReset() {
        filterSheet?.showLoading()
        viewModel.clearProducts()
        scrollToTop()

        if (viewModel.getResetUrl() != null)
            viewModel.reloadProducts()
        else
            loadFirstPage()
    }

    /**
     * Follows the same clear, scroll-to-top and reload flow as a reset, but with the chosen query
     * URL.
     */
    override fun onQuerySelected(queryUrl: String) {
        EventTracker.trackEvent(context, "Product Listing Filter Clicked", "ProductList", "category Id", categoryCode)
        filterSheet?.showLoading()
        viewModel.clearProducts()
        scrollToTop()
        filterProducts(queryUrl)
    }

    /**
     * The factories write the argument keys that onCreate reads, so the keys in both places must
     * match.
     */
    companion object {

        private val newBrandInstance = {
            brandName: String ->
            val fragment = ProductListFragment2()
            val args = Bundle()
            args.putString("brandName", brandName)
            fragment.arguments = args
            fragment
        }

        private val newCategoryInstance = {
            categoryCode: String ->
            val fragment = ProductListFragment2()
            val args = Bundle()
            args.putString("categoryCode", categoryCode)
            fragment.arguments = args
            fragment
        }

        fun newSearchInstance(searchQuery: String): ProductListFragment2 {
            val fragment = ProductListFragment2()
            val args = Bundle()
            args.putString("searchQuery", searchQuery)
            fragment.arguments = args
            return fragment
        }

        private val newSubCategoryInstance = {
            subCategory: SubCategoryDetail, expandCategory: Boolean ->
            run {
                val fragment = ProductListFragment2()
                val args = Bundle()
                args.putParcelable("subCategory", subCategory)
                args.putBoolean("expandCategory", expandCategory)
                fragment.arguments = args
                fragment
            }
        }

        /**
         * The "?" check runs first, so any URL with a query string becomes a sub-category with the
         * filter parameter appended, even if it also matches BRAND_PATTERN. Next come the brand
         * and category patterns, and anything else becomes a sub-category with an empty query URL.
         * Both sub-category cases pass expandCategory false.
         */
        fun newInstance(url: String): ProductListFragment2 {
            return when {
                url.contains("?") -> newSubCategoryInstance(SubCategoryDetail(StringResources.getMessage("BrowseNavigationBarTitle"), ProductMapper.appendFilterParam(url)), false)
                Patterns.matches(url, Patterns.BRAND_PATTERN) -> newBrandInstance(ProductMapper.extractLastSegment(url))
                Patterns.matches(url, Patterns.CATEGORY_PATTERN) -> newCategoryInstance(ProductMapper.extractTrailingSegment(url))
                else -> newSubCategoryInstance(SubCategoryDetail(StringResources.getMessage("BrowseNavigationBarTitle"), ""), false)
            }
        }

    }
}

/*
 * Drives a product search screen: recent searches and popular products are shown by default, and
 * after a typing pause, suggestions for the box text are fetched from the view model and listed
 * with the query highlighted. onCreateView inflates the binding and creates the view model, then
 * calls setupListeners. setupListeners reads remote config flags to choose the visible sections,
 * wires click and touch handlers, and installs a text watcher that posts a delayed message to
 * debounceHandler; the handler calls onSearchTextChanged, which observes suggestions. Choosing a
 * suggestion clears autoSearchEnabled, and onResume sets it again. Views looked up by id are
 * memoized in viewCache until the view is destroyed.
 */
package com.quarator.android.target.activity.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.SearchSuggestionViewModel as SearchViewModel
import com.quarator.android.target.adapters.BaseRecyclerAdapter
import com.quarator.android.target.adapters.HighlightAdapter
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.FragmentSearchBinding
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.domain.SearchSuggestion
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.RecentSearchUtil
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.PopularProductCardRecyclerView
import com.quarator.android.target.views.SearchView
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.callbacks.SearchViewCallback
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements SearchViewCallback so the SearchView wired up in onViewCreated can report an entered
 * search back to this fragment.
 */
class SearchFragment : BaseToolbarFragment(), SearchViewCallback {
    private lateinit var searchVm: SearchViewModel
    private lateinit var binding: FragmentSearchBinding
    /**
     * Texts of the latest suggestion results. They are indexed by the position the suggestion
     * adapter reports on click, and the field stays null until the first successful result.
     */
    private var suggestionTerms: List<String>? = null
    private var recentSearchAdapter: HighlightAdapter? = null
    private var suggestionAdapter: HighlightAdapter? = null
    /**
     * isToolbarVisible reports this flag, which starts false.
     */
    private var searchEnabled = false
    /**
     * Maps a view id to the view found under the fragment's root; findCachedView creates it lazily
     * and clearViewCache empties it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * While false, text changes restore the default sections instead of scheduling a suggestion
     * lookup.
     */
    private var autoSearchEnabled: Boolean = true

    /**
     * The what-code of the one debounce message; any pending copy is removed before a new one is
     * posted, so only the last keystroke's message fires.
     */
    private val debounceMessageId = 1

    // Toggles the navigation depending on whether the soft keyboard takes up the screen
    private val globalLayoutListener  = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val visibleFrame = Rect()
            binding.searchFragmentLayout.getWindowVisibleDisplayFrame(visibleFrame)
            // With the keyboard open, e.g. root height 2000 and visible bottom 1200, the
            // difference is 800 > 150, so navigation is turned off; with it closed the difference
            // stays small and navigation is turned on.
            val heightDiff = binding.searchFragmentLayout.rootView.height - visibleFrame.bottom

            // Layout passes can arrive while the fragment has no activity; those are ignored.
            if (activity != null) {
                applyNavigation(heightDiff <= 150)
            }
        }
    }

    override fun getPageTitle() = "Search Product Screen"

    // Runs the delayed suggestion lookup once typing has paused
    private val debounceHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The message is delayed, so it can arrive after the view is gone; in that case it is
            // dropped.
            if (msg.what == debounceMessageId && view != null) {
                onSearchTextChanged()
            }
        }
    }

    private fun showPopularProducts() {
        if (RemoteConfigUtil.getInstance().isSearchPagePopularProductsEnabled()) {
            binding.popularProductsContainer.visibility = View.VISIBLE
        }
    }

    private fun showRecentSearches() {
        // Needs both a non-empty history and the remote flag, so an empty history keeps the
        // section hidden.
        if (RecentSearchUtil.getRecentSearches().isNotEmpty() && RemoteConfigUtil.getInstance().isRecentSearchEnabled()) {
            binding.apply {
                txtRecentSearch.visibility = View.VISIBLE
                recentSearchClear.visibility = View.VISIBLE
                recentSearchRecyclerView.visibility = View.VISIBLE
                recentSearchTitleSplitter.visibility = View.VISIBLE
            }
        }
    }

    private fun showSuggestionsView() {
        binding.searchSuggestionsView.visibility = View.VISIBLE
    }

    /**
     * Reloads the adapter from RecentSearchUtil; nothing happens while the adapter is null, which
     * is the case when the history was empty at setup.
     */
    private fun refreshRecentSearches() = recentSearchAdapter?.apply {
        setItems(RecentSearchUtil.getRecentSearches())
    }

    private fun refreshSuggestions() = suggestionAdapter?.apply {
        setItems(emptyList())
    }

    /**
     * Only the YES button clears the history; CANCEL just cancels the dialog.
     */
    private fun showClearRecentDialog() {
        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder
            .setTitle(getString(R.string.search_clean_confirm_title))
            .setMessage(getString(R.string.search_clean_confirm_message))
            .setPositiveButton("YES", object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    id: Int
                ) {
                    clearRecentSearches()
                }
            })
            .setNegativeButton("CANCEL", CancelListener)

        alertDialogBuilder.create().show()
    }

    /**
     * Tracks the event first, then hides the section, clears the stored history and reloads the
     * adapter.
     */
    private fun clearRecentSearches() = EventTracker.trackEvent(
        context,
        "Clear Recent Search",
        "Product"
    ).run {
        hideRecentSearches()
        appPreferences.clearSearchTextHistory()
        refreshRecentSearches()
    }

    /**
     * Reads the box text when the debounced message fires, not when the key was pressed, so only
     * the latest text is looked up.
     */
    private fun onSearchTextChanged() = binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
        val searchBox = findViewById<EditText>(R.id.search_box)

        searchBox.text.let {
            // Null text counts as length 0; e.g. "ab" does nothing while "abc" hides the default
            // sections and requests suggestions.
            if (it?.length ?: 0 > 2) {
                hideRecentSearches()
                hidePopularProducts()
                observeSearchSuggestions(it.toString())
            }
        }
    }

    private fun hidePopularProducts() = binding.popularProductsContainer.run {
        visibility = View.GONE
    }

    private fun hideRecentSearches() {
        binding.apply {
            txtRecentSearch.visibility = View.GONE
            recentSearchClear.visibility = View.GONE
            recentSearchRecyclerView.visibility = View.GONE
            recentSearchTitleSplitter.visibility = View.GONE
        }
    }

    private fun hideScanEntry() {
        binding.scanEntryBtn.visibility = View.GONE
    }

    private fun hideSuggestionsView() {
        binding.searchSuggestionsView.visibility = View.GONE
        refreshSuggestions()
    }

    /**
     * Hides the soft keyboard for the window that holds this fragment's view.
     */
    private fun hideKeyboard() {
        val imm = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        imm.hideSoftInputFromWindow(
            view?.windowToken,
            0
        )
    }

    override fun isToolbarVisible(): Boolean = searchEnabled

    private fun showSearchLayout() {
        binding.searchLayout.visibility = View.VISIBLE
    }

    /**
     * Stores the term in recent searches before pushing the result fragment, so the history
     * already holds it when the user comes back.
     */
    override fun onSearchEntered(fragment: BaseToolbarFragment) {
        EventTracker.trackEvent(
            context,
            "Search Uplift Clicked Enter",
            "Product"
        )

        submitSearch()
        pushFragment(fragment)
    }

    override fun onSearchCleared() {}

    private fun submitSearch() = binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
        // Terms are stored lowercased, so "Milk" and "milk" are added as the same text.
        val searchTerm = findViewById<EditText>(R.id.search_box).text.toString().lowercase()
        RecentSearchUtil.addRecentSearch(searchTerm)
        refreshRecentSearches()
    }

    private fun launchScanFlow() = EventTracker.trackEvent(
        context,
        "Search Uplift Clicked Scan",
        "Product"
    ).run {
        navigator.startFragment(ProductScannerFragment())
    }

    override fun startFragment(fragmentToStart: BaseToolbarFragment) {
    }

    /**
     * The position comes from the recent-search adapter and is used to index the list freshly read
     * from RecentSearchUtil, so both must be in the same order.
     */
    private fun searchRecentTerm(position: Int) = EventTracker.trackEvent(
        context,
        "Recent Search Clicks",
        "Product"
    ).run {
        binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
            setSearchText(RecentSearchUtil.getRecentSearches()[position])
        }
    }

    private fun navigateBack() = EventTracker.trackEvent(
        context,
        "Search Uplift Clicked Back Arrow",
        "Product"
    ).run {
        activity?.onBackPressed()
    }

    private fun selectSuggestedTerm(position: Int) = EventTracker.trackEvent(
        context,
        "Clicked Suggested Term On Search Page",
        "Product"
    ).run {
        // Stops the text set below from scheduling another lookup for the chosen term.
        autoSearchEnabled = false

        // Clears the adapter's items, but suggestionTerms keeps the list, so the lookup by
        // position below still works.
        hideSuggestionsView()
        suggestionTerms?.apply {
            this[position].let {
                binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
                    setSearchText(it)
                }
            }
        }
    }

    private fun setRecentSearchTitle() {
        binding.txtRecentSearch.text = getString(R.string.search_footer_text)
    }

    private fun observePopularSuggestions() {
        searchVm.popularSuggestions.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // the popular product items are in the second entry of the response body
                    if (it.data?.code == 200 &&
                        it.data.responseBody[1].items.isNotEmpty()
                    ) {
                        showPopularProducts()

                        binding.apply {
                            // Items are mapped with the configured web endpoint, and clicking one
                            // opens its details screen through the navigator.
                            productList.setProducts(
                                ProductMapper.mapPopularSuggestions(
                                    it.data.responseBody[1].items,
                                    appPreferences.webEndpoint
                                ),
                                this@SearchFragment.viewLifecycleOwner,
                                object : PopularProductCardRecyclerView.ProductClickListener {
                                    override fun onProductClicked(product: ProductViewData, position: Int) {
                                        EventTracker.trackEvent(
                                            context,
                                            "Clicked Popular Product Search Page",
                                            "Product"
                                        )
                                        val fragment = ProductDetailsFragment.create(
                                            context!!,
                                            product,
                                            StringResources.getMessage("BrowseNavigationBarTitle")
                                        )
                                        navigator.startFragment(fragment)
                                    }
                                }
                            )
                        }
                    } else {
                        hidePopularProducts()
                    }
                }
                // On error the section is hidden; other statuses leave it as it is.
                Resource.Status.ERROR -> hidePopularProducts()
                else -> {}
            }
        })
    }

    /**
     * The adapter is built only when the history is non-empty at setup; otherwise the section is
     * hidden and the adapter stays null.
     */
    private fun setupRecentSearches() = RecentSearchUtil.getRecentSearches().isNotEmpty().run {
        if (this) {
            showRecentSearches()
            binding.recentSearchRecyclerView.layoutManager = LinearLayoutManager(context)
            recentSearchAdapter = HighlightAdapter(RecentSearchUtil.getRecentSearches(), context)

            recentSearchAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    searchRecentTerm(position)
                }
            })

            binding.recentSearchRecyclerView.adapter = recentSearchAdapter
        } else {
            hideRecentSearches()
        }
    }

    /**
     * Builds a new adapter for each result set and highlights queryTerm in each row.
     */
    private fun showSuggestionResults(searchSuggestions: List<SearchSuggestion>, queryTerm: String) {
        binding.searchSuggestionsView.layoutManager = LinearLayoutManager(context)
        suggestionTerms = searchSuggestions.map { searchSuggestion -> searchSuggestion.suggestionText }
        suggestionAdapter = HighlightAdapter(suggestionTerms as ArrayList<String>, context)

        suggestionAdapter?.apply {
            setQuery(queryTerm)
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    selectSuggestedTerm(position)
                }
            })
        }

        binding.searchSuggestionsView.adapter = suggestionAdapter
    }

    private fun observeSearchSuggestions(term: String) {
        searchVm.getSearchSuggestions(term).observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // Only a 200 code shows results; other codes and errors hide the list and
                    // clear its items.
                    if (it.data?.code == 200) {
                        showSuggestionsView()

                        it.data.responseBody.let {
                            binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
                                val searchBox = findViewById<EditText>(R.id.search_box)
                                // The highlight uses the box text at the time results arrive,
                                // which may differ from the term that was requested.
                                showSuggestionResults(it, searchBox.text.toString())
                            }
                        }
                    } else {
                        hideSuggestionsView()
                    }
                }
                Resource.Status.ERROR -> {
                    hideSuggestionsView()
                }
                else -> {}
            }
        })
    }

    /**
     * Runs from onCreateView before the fragment's view is set, so views are reached through the
     * binding rather than findCachedView.
     */
    private fun setupListeners() = binding.searchLayout.findViewById<EditText>(R.id.search_box)!!.run {
        hint = getString(R.string.search_bar_placeholder_text)

        if (!RemoteConfigUtil.getInstance().isProductScannerButtonEnabled()) {
            hideScanEntry()
        }

        if (!RemoteConfigUtil.getInstance().isRecentSearchEnabled()) {
            hideRecentSearches()
        }

        if (!RemoteConfigUtil.getInstance().isSearchPagePopularProductsEnabled()) {
            hidePopularProducts()
        } else {
            // Popular suggestions are observed only when the section is enabled, so a disabled
            // section never gets filled.
            observePopularSuggestions()
        }

        binding.recentSearchClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showClearRecentDialog()
            }
        })

        binding.scanEntryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchScanFlow()
            }
        })

        binding.closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                navigateBack()
            }
        })

        binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
            val searchBox = findViewById<EditText>(R.id.search_box)
            // Focuses the box so the user can type right away.
            searchBox.requestFocus()
        }

        // A touch-down on the scroll area hides the keyboard, and the event is then passed to the
        // view's own onTouchEvent so scrolling still works.
        binding.scrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        // The keyboard hides on drag moves only, so a plain tap on a recent term does not hide it.
        binding.recentSearchRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_HOVER_MOVE ||
                    event?.action == MotionEvent.ACTION_MOVE
                ) {
                    hideKeyboard()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        binding.searchSuggestionsView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_HOVER_MOVE ||
                    event?.action == MotionEvent.ACTION_MOVE
                ) {
                    hideKeyboard()
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        setRecentSearchTitle()
        setupRecentSearches()

        // The watcher is installed only when suggested terms are enabled; otherwise typing never
        // triggers a lookup.
        if (RemoteConfigUtil.getInstance().isSearchPageSuggestedTermEnabled()) {
            // Delay in milliseconds. With 300, typing "abc" posts a message due in 300 ms, and
            // typing "abcd" 100 ms later removes it and posts a new one, so only "abcd" is looked
            // up.
            val delayInterval = RemoteConfigUtil.getInstance().getSearchSuggestionWaitInterval()
            binding.searchLayout.findViewById<SearchView>(R.id.search_view).run {
                val searchBox = findViewById<EditText>(R.id.search_box)

                searchBox.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // With two or fewer characters, or auto search off, the suggestions are
                        // cleared and the default sections return.
                        if (s!!.length > 2 && autoSearchEnabled) {
                            if (debounceHandler.hasMessages(debounceMessageId)) {
                                debounceHandler.removeMessages(debounceMessageId)
                            }
                            debounceHandler.sendEmptyMessageDelayed(debounceMessageId, delayInterval.toLong())
                        } else {
                            hideSuggestionsView()
                            showRecentSearches()
                            showPopularProducts()
                        }
                    }
                })
            }
        }
    }

    /**
     * Undoes what onResume sets: the window goes back to pan mode and the keyboard layout listener
     * is removed.
     */
    override fun onPause() {
        super.onPause()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        binding.searchFragmentLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's view exists by now, so findCachedView can find the SearchView and
        // register this fragment as its callback.
        this.findCachedView(R.id.search_view).run {
            this as SearchView
            this.setSearchViewCallback(this@SearchFragment)
        }
    }

    override fun setupToolbar(
        toolbar: Toolbar?,
        view: ToolbarTitleView?
    ) {
        showSearchLayout()
    }

    /**
     * Returns null, without caching, while the fragment has no view. A missing view is stored as
     * null, so a later call looks it up again.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val rootView = this.view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        // The view model is scoped to this fragment and must exist before setupListeners, which
        // observes it.
        searchVm = ViewModelProvider(this).get(SearchViewModel::class.java)
        setupListeners()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a recreated view is looked up again and not served stale
        // instances.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Adds the keyboard listener, switches the window to resize mode, resets the search view and
     * re-enables auto search after a suggestion was picked.
     */
    override fun onResume() {
        super.onResume()
        binding.searchFragmentLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding.searchLayout.findViewById<SearchView>(R.id.search_view).resetSearch()
        autoSearchEnabled = true
    }

    /**
     * Holds no state, so one shared instance serves every clear dialog.
     */
    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    companion object
}

/*
 * Shows the saved categories as a list of tappable rows, and sends a tap on a row through
 * analytics, a per-title click counter and then the URL interceptor chain. onCreateView inflates
 * the binding and wires the search box before onViewCreated fills the list. Giving the search box
 * focus opens the search screen rather than searching here. Container lookups go through
 * findCachedView, whose map is emptied in onDestroyView so views from a destroyed layout are not
 * reused.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.FragmentCategoriesBinding
import com.quarator.android.target.domain.CategoryItem
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.SearchView
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.squareup.picasso.Picasso

class CategoryFragment : BaseToolbarFragment() {

    private val screenTitle = "Categories Screen"
    /**
     * Maps a view id to the view found for it; created on first lookup and cleared when the view
     * is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var binding: FragmentCategoriesBinding
    /**
     * Built once when the fragment is constructed, and used by navigateToCategory for every tap.
     */
    private val webNavigator = UrlInterceptorChain.create(context)
    /**
     * Only ever false in this class, so isToolbarVisible reports no toolbar.
     */
    private var toolbarVisible = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categoryData = appPreferences.getCategories()
        // With no stored categories the whole container is hidden instead of being left as an
        // empty block.
        if (categoryData.isNullOrEmpty()) {
            (findCachedView(R.id.categoriesContainer) as LinearLayout?)?.run {
                visibility = View.GONE
            }
        } else {
            showValidCategories(appPreferences.getCategories())
        }
    }

    override fun isToolbarVisible(): Boolean {
        return toolbarVisible
    }

    /**
     * The event is tracked and the click count for this title is incremented before the chain
     * decides how to open the URL.
     */
    private fun navigateToCategory(
        url: String,
        title: String
    ) {
        EventTracker.trackEvent(
            context, "Clicked Category On New Page", "Category")
        appPreferences.incrementCategoryClick(title)
        webNavigator.intercept(
            context,
            navigator,
            WebUrl(url)
        )
    }

    /**
     * Drops items missing a url or a title, for example [A(url, title), B(url = null)] shows only
     * A. A null list shows nothing and leaves the container visible.
     */
    private fun showValidCategories(categories: List<CategoryItem>?) {
        categories?.filter { it.url != null && it.title != null }
            ?.also { showCategories(it) }
    }

    /**
     * Emptying the container first keeps a second call from duplicating the rows.
     */
    private fun showCategories(categories: List<CategoryItem>) {
        (findCachedView(R.id.categoriesContainer) as LinearLayout?)?.removeAllViews()

        // Each row is inflated with the container as parent for its layout params but not
        // attached, then added explicitly at the end of the loop.
        categories.forEach { category ->
            val itemView = LayoutInflater.from(context)
                .inflate(
                    2131558517,
                    findCachedView(R.id.categoriesContainer) as LinearLayout?,
                    false
                )

            itemView.findViewById<TextView>(R.id.titleView).apply {
                text = category.title
            }

            // Picasso loads the image asynchronously and shows the placeholder until it arrives.
            Picasso.get().load(category.image)
                .placeholder(2131165328)
                .into(itemView.findViewById<ImageView>(R.id.imageView))

            itemView.setOnClickListener {
                // The filter in showValidCategories already guarantees url and title are non-null
                // here.
                navigateToCategory(category.url ?: throw NullPointerException(), category.title
                    ?: throw NullPointerException())
            }

            (findCachedView(R.id.categoriesContainer) as LinearLayout?)?.addView(itemView)
        }
    }

    override fun setupToolbar(
        toolbar: Toolbar?,
        toolbarTitleView: ToolbarTitleView?
    ) {
        toolbarTitleView?.title?.text = StringResources.getMessage("CategoriesNavigationBarTitle")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding must be assigned before setupSearchBar reads it; it is lateinit, so earlier
        // access throws.
        binding = FragmentCategoriesBinding.inflate(inflater, container, false)

        setupSearchBar()

        return binding.root
    }

    private fun setupSearchBar() = binding.run {
        searchLayout.findViewById<EditText>(R.id.search_box)!!.hint = getString(2131889074)
        categoriesHeading.text = getString(2131886117)
        binding.run {
            // Focus acts as the trigger: gaining it logs the event and shows SearchFragment, and
            // losing it does nothing.
            searchLayout.findViewById<SearchView>(R.id.search_view)
                .findViewById<EditText>(R.id.search_box)?.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        EventTracker.trackEvent(
                            context, "Clicked Search Button On Category Page", "Category"
                        )
                        navigator.showFragment(SearchFragment())
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * On a miss, the id is looked up in the current root view and the result is stored. If there
     * is no root view, or no view has that id, it returns null and caches nothing, so a later call
     * tries again.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = this.view
                ?.findViewById(id)
                ?: return null
            viewCache!![id] = view
        }
        return view
    }

    override fun getPageTitle(): String {
        return screenTitle
    }
}

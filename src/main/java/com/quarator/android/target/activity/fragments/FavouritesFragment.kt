/*
 * Shows the user's favourite products in a two-column grid, or an empty or error screen in their
 * place. While resumed, the fragment observes repository.favourites and is registered on EventBus
 * for HttpError; onPause removes both. Each emission shows the loading overlay, then either
 * renders the list through renderState or, on the first emission after a resume, passes records to
 * repository.fetchFavourites and waits for a later emission to render. Empty and error screens go
 * through showErrorView from ToolbarFragment, with a button that opens login or calls
 * repository.syncFavourites.
 */
package com.quarator.android.target.activity.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.adapters.FavouritesAdapter
import com.quarator.android.target.adapters.FavouritesAdapter.FavouritesListener
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.domain.FavouriteRecord
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.markers.HttpError
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.FavouriteItemView
import com.quarator.android.target.views.SpacingItemDecoration
import com.quarator.android.target.views.ToolbarTitleView
import de.greenrobot.event.EventBus
import timber.log.Timber

class FavouritesFragment : ToolbarFragment(), FavouritesListener {
    private val title: String = "Favourite Products"
    /**
     * Kept across view recreation: onViewCreated builds it only when null, so a new view reuses
     * the same adapter and its items.
     */
    private var adapter: FavouritesAdapter? = null

    /**
     * True until submitRecords runs; onPause sets it back, so every resume takes the first-load
     * path in the observer once more.
     */
    private var firstLoad = true

    override fun getPageTitle(): String {
        return title
    }

    override fun setupContent() {
    }

    override fun inflateContent(
        inflater: LayoutInflater, container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_favourites, container, false)
    }

    private val loginClickListener = View.OnClickListener { openLogin() }

    /**
     * Copies the product code, base product code and timestamp of each favourite into a
     * FavouriteRecord and passes them to fetchFavourites. Clearing firstLoad here makes the next
     * emission render instead of submitting again.
     */
    private fun submitRecords(products: List<Favourite>) {
        val records = products.map {
            FavouriteRecord(
                productCode = it.productCode,
                baseProductCode = it.baseProductCode,
                favouritedTimeStamp = it.favouritedTimeStamp
            )
        }
        if (firstLoad) {
            firstLoad = false
        }
        repository.fetchFavourites(records)
    }

    /**
     * An empty list gives an empty screen whose wording depends on login. A non-empty list refills
     * the adapter and hides only the overlay frame.
     */
    private fun renderState(products: List<Favourite>) {
        if (products.isEmpty()) {
            adapter?.clearItems()

            val (title, message, listener) = if (UserService.getInstance(requireContext()).isLoggedIn) {
                Triple(
                        StringResources.getMessage("WishlistEmptyTitle"),
                        StringResources.getMessage("WishlistEmptyMessage"),
                        null
                )
            } else {
                // When logged out, the retry button is relabelled and wired to openLogin. The
                // logged-in branch passes a null listener, which makes showErrorView hide the
                // button.
                val retryButton: Button = requireView().findViewById(R.id.retryButton)!!
                retryButton.text =
                        Html.fromHtml(StringResources.getMessage("Login"))

                Triple(
                        StringResources.getMessage("WishlistEmptyTitle"),
                        StringResources.getMessage("WishlistEmptyMessageAnonymous"),
                        loginClickListener
                )
            }

            showErrorView(title, message, listener, R.drawable.ic_favourites_empty)
        } else {
            // Clearing first means the logged-out appendItems call adds to an empty adapter rather
            // than to the previous list.
            adapter?.clearItems()
            if (UserService.getInstance(requireContext()).isLoggedIn) {
                adapter?.setItems(products.toMutableList())
            } else {
                adapter?.appendItems(products.toList())
            }

            hideLoadingOverlay()
        }
    }

    private fun openLogin() {
        // Request code 1 marks the login result; the intent carries the login URL from
        // appPreferences and a localized screen title.
        startActivityForResult(Intent(activity, LoginActivity::class.java).apply {
            putExtra("web_url", appPreferences.getLoginUrl(activity))
            putExtra(
                "activity_title",
                StringResources.getMessage("LoginNavigationBarTitle")
            )
        }, 1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = requireView().findViewById(R.id.fav_list)!!
        recyclerView.setHasFixedSize(true)

        if (adapter == null) {
            adapter = FavouritesAdapter(requireContext(), this, this)
        }

        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        // Favourite cells take one of the two spans, so they sit two per row; any other view type
        // the adapter reports takes both spans and fills a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter?.getItemViewType(position) == FavouriteItemView.itemViewTypeId) {
                    1
                } else {
                    2
                }
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Adds the 8 dp spacing only when no decoration is present, so it is never applied twice
        // to one RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            val spacing = AppUtils.dpToPx(context, 8)
            recyclerView.addItemDecoration(SpacingItemDecoration(spacing, spacing))
        }

        // render the empty state for the current login status
        renderState(emptyList())
    }

    override fun onHeaderClicked() {
        openLogin();
    }

    override fun setupToolbar(toolbar: Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.title?.text = StringResources.getMessage("WishlistNavigationBarTitle")
    }

    override fun onFavouriteClicked(product: Favourite) {
        val productViewData = ProductViewData(
                baseProductCode = product.baseProductCode,
                productCode = product.productCode,
                url = product.url
        )
        navigator.startFragment(
                ProductDetailsFragment.create(
                        requireContext(),
                        productViewData,
                        StringResources.getMessage("PDPNavigationBarTitle")
                )
        )
    }

    /**
     * EventBus delivers HttpError here on the main thread while the fragment is registered,
     * between onResume and onPause. The chosen text goes in as the title with a null message, so
     * the message line is hidden; the retry button calls syncFavourites.
     */
    fun onEventMainThread(error: HttpError) {
        val retryButton: Button = requireView().findViewById(R.id.retryButton)!!
        retryButton.text =
                Html.fromHtml(StringResources.getMessage("ActionRetry"))

        val listener = View.OnClickListener {
            repository.syncFavourites()
        }
        showErrorView(StringResources.getMessage(
                if (error.errorType === Resource.ErrorType.NETWORK_UNAVAILABLE) "NetworkUnavailable" else "SomethingIsWrongMessage"
        ), null, listener, R.drawable.ic_error_something)
    }

    override fun onPause() {
        // onResume adds a new observer each time, so without this removal two observers would
        // submit or render for every emission.
        repository.favourites.removeObservers(viewLifecycleOwner)
        EventBus.getDefault().unregister(this)
        firstLoad = true
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)

        repository.favourites.observe(viewLifecycleOwner, object : Observer<List<Favourite>?> {
            override fun onChanged(products: List<Favourite>?) {
                if (products != null) {
                    Timber.d("FAVOURITES: %s", products)
                    // showLoading also hides the error view; on the early return below the spinner
                    // stays up until a later emission renders.
                    showLoading()
                    // Renders at once unless this is the first emission with a non-empty list. On
                    // that first emission, a logged-out user submits straight away and a logged-in
                    // user submits once appPreferences is loaded.
                    if (UserService.getInstance(requireContext()).isLoggedIn
                            || !firstLoad || products.isEmpty()) {
                        if (UserService.getInstance(requireContext()).isLoggedIn
                                && firstLoad) {
                            // Logged in on the first emission while isFavouritesSynced is false:
                            // returns with the spinner showing and submits on a later emission
                            // instead.
                            if (!appPreferences.isFavouritesSynced()) return
                        } else {
                            renderState(products)
                            return
                        }
                    }

                    // first load: logged out with stored favourites, or logged in once the store is loaded
                    submitRecords(products)

                } else {
                    // A null value gets the same screen as an empty list.
                    renderState(emptyList())
                }
            }
        })
    }
}

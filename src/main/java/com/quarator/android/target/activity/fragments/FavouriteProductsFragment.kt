/*
 * Shows the favourites page in the inherited web view and reports errors that arrive over
 * EventBus. onCreate sets the URL from appPreferences. The bus registration is tied to the view:
 * register in onViewCreated, unregister in onDestroyView. A MessageError event goes to showError,
 * which also clears the WebView cache.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.markers.MessageError
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.ToolbarTitleView
import de.greenrobot.event.EventBus

class FavouriteProductsFragment : WebPageFragment() {

    override fun getPageTitle(): String = "Favourite Products"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribe to the event bus
        EventBus.getDefault().register(this)
    }

    override fun setupToolbar(toolbar: Toolbar?, view: ToolbarTitleView?) {

        view?.getTitle()?.setText(StringResources.getMessage("WishlistNavigationBarTitle"));

    }

    /**
     * Retry reloads the current page in the web view, if one exists.
     */
    override fun createRetryListener(): View.OnClickListener? {
        return View.OnClickListener {
            getWebView()?.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUrl(WebUrl((appPreferences.getFavouritesUrl())))
    }

    override fun showError(message: String) {
        super.showError(message)
        getWebView()?.clearCache(true)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribe from the event bus
        EventBus.getDefault().unregister(this)
    }

    /**
     * greenrobot EventBus calls this method by its name on the main thread for each MessageError
     * posted while the fragment is registered.
     */
    fun onEventMainThread(error: MessageError) {

        showError(error.message)
    }


}

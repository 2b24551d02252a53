/*
 * Shows the basket as a web page loaded from the configured URL and exposes a checkout bridge and
 * an error detector to its JavaScript. Load time is measured from startLoadTiming to the next
 * onPageFinished and reported once per timing run. Each resume triggers a retry, which reloads the
 * page and fetches the basket again. A successful fetch saves the basket id and quantity and posts
 * the basket on the EventBus. The action bar title is captured when the activity is created and
 * restored when the view is destroyed.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.markers.MessageError
import com.quarator.android.target.models.EmptySerializable
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.webview.bridge.CheckoutWebBridge
import com.quarator.android.target.views.webview.bridge.ErrorDetector
import de.greenrobot.event.EventBus
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class BasketFragment : WebPageFragment() {
    private var toolbarTitle: CharSequence? = null
    override fun getPageTitle(): String = "Basket"
    private var loadTimerRunning = false
    private var loadStartTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUrl(WebUrl(appPreferences.getConfiguredUrl()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so each view lifecycle registers once; EventBus
        // throws if an already registered subscriber registers again.
        EventBus.getDefault().register(this)


        //expose the checkout bridge and the error detector to the page
        getWebView()?.addJavascriptInterface(CheckoutWebBridge(view.context, getUrl().toString()), "android")
        getWebView()?.addJavascriptInterface(ErrorDetector(), "ErrorDetector")
    }

    override fun startLoadTiming(): Boolean {
        // onPageFinished reads this flag, so only a load that was timed gets reported.
        loadTimerRunning = true
        loadStartTime = System.currentTimeMillis()
        return super.startLoadTiming()
    }

    override fun setupToolbar(toolbar: Toolbar?, titleView: ToolbarTitleView?) {
        super.setupToolbar(toolbar, titleView)
        titleView?.title?.text = StringResources.getMessage("BasketTitle")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! requires the host activity to have a support action bar; this is the title that
        // onDestroyView puts back.
        toolbarTitle = parentActivity.supportActionBar!!.title
    }

    /**
     * Reloads the page and refreshes the stored basket when retry is tapped
     */
    override fun createRetryListener(): View.OnClickListener? {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                getWebView()?.reload()
                // The request runs asynchronously, so the page reload and the basket fetch
                // complete independently of each other.
                targetService.getBasket(appPreferences.getBasketId()).enqueue(object: ApiResponse<BasketResponse>(){
                    override fun onFailure(call: Call<BasketResponse>, t: Throwable) {
                        Timber.e("Failed to initialize basket")
                    }

                    override fun onResponse(call: Call<BasketResponse>, response: Response<BasketResponse>) {
                        if(response.isSuccessful) {
                            // Assumes a successful response carries a body; a null body makes !!
                            // throw here.
                            appPreferences.saveBasket(response.body()!!.getBasketId(), response.body()!!.getTotalUnitQty())
                            // Posts the BasketResponse so that other subscribers can update from
                            // the new basket.
                            EventBus.getDefault().post(response.body())
                            Timber.d("Successfully update basket")
                        } else Timber.d("Failed to initialize basket")
                    }

                })
            }
        }
    }

    override fun showError(message: String) {
        super.showError(message)
        // Dropping the cache after an error makes the next load fetch the page again instead of
        // serving it from the cache.
        getWebView()?.clearCache(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        parentActivity.supportActionBar!!.title = toolbarTitle
    }

    override fun onPageFinished() {
        if (loadTimerRunning) {
            // For example, a start at 1000 ms and a finish at 3400 ms report 2400 ms; the flag is
            // then cleared, so later page finishes are not reported.
            val timeTaken = System.currentTimeMillis() - loadStartTime
            EventTracker.trackPageLoadTime(
                requireContext(),
                timeTaken,
                "basket",
                getUrl()!!
            )
            loadTimerRunning = false
        }
    }

    /**
     * Under EventBus naming rules, methods called onEventMainThread receive posted events of their
     * parameter type on the main thread.
     */
    fun onEventMainThread(error: MessageError) {
        showError(error.message)
    }

    fun onEventMainThread(basketEvent: EmptySerializable) {
        setupContent()
    }

    override fun onResume() {
        super.onResume()
        // Runs the retry on every resume, so the basket page and stored basket refresh each time
        // the user returns.
        onRetry()
    }

}

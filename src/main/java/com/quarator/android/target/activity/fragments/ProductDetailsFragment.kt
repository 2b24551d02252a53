/*
 * Shows a product page in a web view and keeps the product's base code, variant code, name and URL
 * current as the page reports them. create builds the fragment's arguments, swapping in the code
 * and URL of a matching favourite. onCreate reads those arguments back, records the product as
 * recent, and prepares URL interception and the options menu. Between onStart and onStop the
 * fragment is registered on the default EventBus. Its two onEventMainThread handlers update the
 * state and invalidate the menu, so the favourite button is rebuilt with the new codes. Page load
 * time is measured from onPageStarted to the first following onPageFinished.
 */
package com.quarator.android.target.activity.fragments

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.domain.ProductInfo
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.models.CodeUrlPair
import com.quarator.android.target.support.ShopUtils as JsonUtils
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.FavouriteButton
import com.quarator.android.target.views.webview.bridge.CheckoutWebBridge
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.squareup.moshi.Moshi
import de.greenrobot.event.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class ProductDetailsFragment : WebPageFragment() {

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set first from the arguments and later overwritten by the event handlers.
     */
    private var baseProductCode: String? = null
    private var productCode: String? = null
    private var productName: String? = null
    private var webUrl: String? = null
    /**
     * isTimerRunning and startTime make sure only one load time is reported per page start.
     */
    private var isTimerRunning = false
    private var startTime = 0L
    /**
     * Assigned in onCreate; shouldOverrideUrl depends on it being set by then.
     */
    private var webNavigator: UrlInterceptorChain? = null
    /**
     * Assigned only when the favourite button is enabled and a base product code is known.
     */
    private var favouriteMenuItem: MenuItem? = null

    companion object : KoinComponent {
        /**
         * Resolved from Koin on first use by create.
         */
        private val favouriteRepository by inject<FavouritesRepository>()

        /**
         * When a favourite has the same baseProductCode, the passed product is changed in place.
         * It takes the favourite's productCode, and the favourite's url or, if that is null, the
         * current url with the text after its last '/' replaced by the new code. For example,
         * ".../p/123" with code "456" becomes ".../p/456", and a url with no '/' is kept. With no
         * match, or a null favourites value, the product is left as is.
         */
        fun create(
            context: Context,
            product: ProductViewData,
            title: String
        ): ProductDetailsFragment {
            val fragment = ProductDetailsFragment()
            val args = Bundle()
            favouriteRepository.getFavourites().value
                ?.find { favourite ->
                    favourite.baseProductCode == product.baseProductCode
                }?.let { existingFav ->
                    product.productCode = existingFav.productCode
                    val newCode = product.productCode
                    newCode?.let {
                        product.url =
                            existingFav.url ?: (product.url ?: throw NullPointerException())
                                .replaceAfterLast('/', newCode, product.url
                                    ?: throw NullPointerException())
                    }
                }
            // These keys are the ones onCreate reads back.
            args.putString(
                "product_name",
                product.name
            )
            args.putString(
                "web_url",
                product.url
            )
            args.putString(
                "product_code",
                product.productCode
            )
            args.putString(
                "base_product_code",
                product.baseProductCode
            )
            args.putString(
                "activity_title",
                title
            )
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // web_url is read unconditionally; the other keys only when present.
            webUrl = arguments.getString("web_url")
            if (arguments.containsKey("base_product_code")) {
                baseProductCode = arguments.getString("base_product_code")
            }
            if (arguments.containsKey("product_code")) {
                productCode = arguments.getString("product_code")
            }
            if (arguments.containsKey("product_name")) {
                productName = arguments.getString("product_name")
            }
        }
        // web_url is required here, because a missing one throws before the interceptor is set up.
        appPreferences.addRecentProduct(
            ProductMapper.fromUrl(
                webUrl ?: throw NullPointerException()
            )
        )
        webNavigator = UrlInterceptorChain.createDefault()
        // Without this call onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // The favourite item is added only when remote config enables it and a base product code
        // is known.
        if (RemoteConfigUtil.getInstance().isFavouriteButtonEnabled()) {
            baseProductCode?.run {
                inflater.inflate(2131623937, menu)
                favouriteMenuItem = menu.findItem(R.id.action_product_details_favourite)
                setupFavouriteButton(this)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * When productCode's text appears inside baseProductCode, the button is given a null code and
     * acts on the base product. For example, base "12345" with code "12345" passes null, while
     * code "12345-01" is passed through. A null productCode is checked as the text "null".
     */
    private fun setupFavouriteButton(baseProductCode: String) {
        val favouriteButton = favouriteMenuItem!!.actionView as FavouriteButton
        favouriteButton.findViewById<ImageButton>(R.id.button).run {
            setImageResource(2131165548)
            setColorFilter(
                ContextCompat.getColor(context, 2131034166),
                PorterDuff.Mode.MULTIPLY
            )
        }
        if (baseProductCode.contains(productCode.toString()))
            favouriteButton.setup(
                productName, null, baseProductCode, this
            )
        else
            favouriteButton.setup(
                productName, productCode, baseProductCode, this
            )

        favouriteMenuItem!!.isEnabled = true
    }

    override fun trackScreen() {}

    /**
     * Shares webUrl, which the CodeUrlPair handler may have replaced since creation.
     */
    private fun shareProduct() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            webUrl
        )
        sharingIntent.type = "text/plain"
        navigator.launchIntent(Intent.createChooser(sharingIntent, "Share product"))
        EventTracker.trackEvent(
            context,
            "Share Product",
            "Product",
            "URL",
            webUrl
        )
    }

    override fun onPageStarted(): Boolean {
        isTimerRunning = true
        startTime = System.currentTimeMillis()
        return super.onPageStarted()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the first finish after a start is reported, and getUrl must be non-null at that point.
     */
    override fun onPageFinished() {
        if (isTimerRunning) {
            val timeDiff = System.currentTimeMillis() - startTime
            EventTracker.trackPageLoadTime(requireContext(), timeDiff, "pdp", getUrl()!!)

            isTimerRunning = false
        }

        super.onPageFinished()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Exposes the bridge to page scripts under the name "android", built with the URL known at
        // view creation.
        getWebView()?.addJavascriptInterface(CheckoutWebBridge(view.context, getUrl().toString()), "android")
        getWebView()?.setBlocklist(RemoteConfigUtil.getInstance().getPdpBlocklist())
    }

    /**
     * Ignores pairs whose code digits appear in baseProductCode, for example base "12345" with
     * code "SKU-123" (digits "123"). Otherwise the code and URL are stored. The menu is
     * invalidated only when a previous non-null code differs, so the favourite button is rebuilt
     * for the new variant.
     */
    fun onEventMainThread(urlCodePair: CodeUrlPair) {
        val code = urlCodePair.code
        if (baseProductCode != null && code != null && baseProductCode?.contains(
                code.filter { it.isDigit() }
            ) == true)
            return
        if (productCode != urlCodePair.code && productCode != null) {
            productCode = urlCodePair.code
            webUrl = urlCodePair.url
            activity?.invalidateOptionsMenu()
        } else {
            productCode = urlCodePair.code
            webUrl = urlCodePair.url
        }
    }

    /**
     * Receives String events from the bus and parses them leniently as ProductInfo JSON, skipping
     * "undefined" and empty input. The three fields are overwritten even with nulls. The menu is
     * refreshed and the view tracked only when a base product code came back.
     */
    fun onEventMainThread(productInfo: String) {
        if (productInfo != "undefined" && productInfo.isNotEmpty()) {
            val info = JsonUtils.getKoin().get<Moshi>().adapter(
                ProductInfo::class.java
            )!!.lenient().fromJson(productInfo)
            baseProductCode = info?.baseProductCode
            productCode = info?.product?.code
            productName = info?.product?.name
            if (baseProductCode != null) {
                activity?.invalidateOptionsMenu()
                EventTracker.trackProductView(
                    activity, baseProductCode, productCode, productName
                )
            }
        }
    }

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
        return "Product Details"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Registering here and unregistering in onStop means events arrive only while the fragment is
     * started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * While the fragment is detached, no interception is attempted and false is returned.
     */
    override fun shouldOverrideUrl(url: WebUrl): Boolean {
        return if (isAdded)
            webNavigator!!.intercept(
                hostContext,
                navigator,
                url
            )
        else false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_product_details_share)
            shareProduct()
        // Sharing is handled first, and the item is still passed on to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item)
    }
}

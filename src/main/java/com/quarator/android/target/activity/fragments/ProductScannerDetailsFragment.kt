/*
 * Shows a product found by a scanned APN or by a product code, along with its variants, price,
 * stock at the nearby store, reviews and recommendations. loadProductDetails starts the flow. A
 * successful product response runs applyProductDetails, which starts the recommendations, reviews
 * and stock requests. Each callback stores its result or error in a field and calls bindViews.
 * bindViews copies every field into ProductScannerViewModel and redraws all sections from the view
 * model's derived values. Location updates observed from onResume trigger refreshStock, and
 * variant taps switch the APN and reload stock. Analytics events are sent for the scan outcome,
 * variant taps and sections scrolled into view.
 */
package com.quarator.android.target.activity.fragments

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bazaarvoice.bvandroidsdk.ConversationsDisplayCallback
import com.bazaarvoice.bvandroidsdk.ConversationsException
import com.bazaarvoice.bvandroidsdk.ReviewResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.ProductScannerViewModel
import com.quarator.android.target.activity.productscanner.ProductScannerViewModel.ViewState
import com.quarator.android.target.activity.productscanner.ReviewViewData
import com.quarator.android.target.activity.productscanner.StatusViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.domain.RecommendationsList
import com.quarator.android.target.domain.RecommendedProduct
import com.quarator.android.target.domain.Store
import com.quarator.android.target.domain.productscanner.ProductDetails
import com.quarator.android.target.domain.productscanner.StockDetails
import com.quarator.android.target.markers.ClosestStoreNotFoundError
import com.quarator.android.target.markers.HttpError
import com.quarator.android.target.markers.Marker
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.stores.StoreLocator
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.ReviewsClient
import com.quarator.android.target.support.RoundedCornersTransformation
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.FavouriteButton
import com.quarator.android.target.views.ProductCompactCardView
import com.quarator.android.target.views.ReviewView
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import com.squareup.picasso.Picasso
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Argument key for the APN. createForApn writes it and onCreate reads it into apn.
 */
private const val EXTRA_APN = "apn"

/**
 * Argument key for the product code. createForProductCode writes it and onCreate reads it into
 * productCode.
 */
private const val EXTRA_PRODUCT_CODE = "pc"

/**
 * Every network callback stores its payload or error in a field below and then calls bindViews.
 * bindViews is the only place these fields are pushed into the view model, so a field changed
 * without a later bindViews is not shown.
 */
class ProductScannerDetailsFragment : ToolbarFragment() {

    companion object {

        /**
         * The APN is trimmed before it is stored. If both keys were present, loadProductDetails
         * would use the APN, because it checks apn first.
         */
        fun createForApn(apn: String) = ProductScannerDetailsFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_APN, apn.trim()) }
        }

        /**
         * Recommendation cards use this to open another details screen for the tapped product.
         */
        fun createForProductCode(productCode: String): ProductScannerDetailsFragment =
            ProductScannerDetailsFragment().apply {
                arguments = Bundle().apply { putString(EXTRA_PRODUCT_CODE, productCode.trim()) }
            }
    }

    /**
     * Starts as the argument value. A variant tap replaces it through setApn, and loadStockDetails
     * fills it from viewModel.selectedApn when it is empty. Being non-null is what makes
     * loadProductDetails look the product up by APN.
     */
    private var apn: String? = null

    private var productCode: String? = null

    /**
     * Holds the body of the last successful product response. It can be null even after success
     * when the body is null.
     */
    private var productDetails: ProductDetails? = null

    /**
     * A variant tap sets this to null before reloading, so the previous variant's stock is not
     * drawn while the new request is in flight.
     */
    private var stockDetails: StockDetails? = null

    /**
     * Title of the first recommendations list. It is used for the heading and for the analytics
     * events.
     */
    private var recommendationsTitle: String? = null

    /**
     * Set only by the reviews success callback, and only while the fragment is added.
     */
    private var reviewResponse: ReviewResponse? = null

    /**
     * Product lookup error. setupContent clears it. When this and storeError are both set and no
     * payload arrived, reportLookupFailure runs.
     */
    private var productError: Marker? = null

    /**
     * Stock lookup error. It is set by the stock callbacks or by showNoResultsState, and cleared
     * by setupContent and resetStoreAndRefresh.
     */
    private var storeError: Marker? = null

    /**
     * Resolved again from the saved nearby store id on each refreshStock call. It is null when the
     * repository has no match.
     */
    private var store: Store? = null

    /**
     * Scoped to this fragment, so it outlives view recreation. This lets its outcome-reported flag
     * hold across rebinds.
     */
    private lateinit var viewModel: ProductScannerViewModel

    private lateinit var bazaarVoiceSdk: ReviewsClient

    /**
     * Set by a variant button tap. trackVariantClick sends it after the next successful stock
     * response and then resets it to null, so each tap is reported once.
     */
    private var variantType: String? = null

    /**
     * Value of the tapped variant: the colour title or the size title.
     */
    private var variantValue: String? = null

    /**
     * True when the current product request went by APN. reportScanOutcome reports scan results
     * only in that case.
     */
    private var usingApn: Boolean = false

    /**
     * Guards scrollListener so it is added to the scroll view's tree observer once per view.
     * onDestroyView resets it.
     */
    private var recommendationsAttached: Boolean = false

    /**
     * Cleared at the start of each loadRecommendations call. It is filled only from the first list
     * of a successful response that has items.
     */
    private var recommendations: List<RecommendedProduct> = emptyList()

    /**
     * onStop removes all pending callbacks and messages from this handler.
     */
    private val handler = Handler()

    /**
     * The names of these constants are sent as the "Reason" value of the unsuccessful-scan event.
     */
    enum class ErrorType { ERROR_404, ERROR_INTERNET, ERROR_SERVER, CLOSEST_STORE_ERROR }

    /**
     * Injected lazily by Koin on first access in loadStoreFromRepository.
     */
    private val storeRepository: StoreLocator by inject()

    /**
     * Runs on every scroll change of the main scroll view. getLocalVisibleRect returns true when
     * any part of the view is on screen, and only that boolean is used here; the rect r is just a
     * buffer it overwrites. Whether repeated calls send repeated events depends on the view
     * model's track methods.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val r = Rect()
        view?.findViewById<ScrollView>(R.id.scrollView)?.getHitRect(r)
        view?.findViewById<HorizontalScrollView>(R.id.recommendationsScrollView)?.let {
            if (it.getLocalVisibleRect(r)) {
                viewModel.trackRecommendationsViewed(requireContext(), recommendationsTitle)
            }
        }
        view?.findViewById<LinearLayout>(R.id.reviews_container)?.let {
            if (it.getLocalVisibleRect(r)) {
                viewModel.trackReviewsViewed(requireContext())
            }
        }
    }

    /**
     * Does nothing without a context. Without location it shows the prompt. Otherwise it shows the
     * spinner, resolves the store and then either requests stock or records a closest-store error.
     */
    private fun refreshStock() {
        context?.let {
            val locationReady = LocationTracker.isLocationReady(it.applicationContext)
            if (locationReady) {
                showStockLoading()
                // Must come before the null check, because this call is what sets store.
                loadStoreFromRepository()
                if (store != null) {
                    loadStockDetails(store!!)
                } else {
                    // No store matched the saved id, so this sets a ClosestStoreNotFoundError.
                    // reportLookupFailure later turns that into the CLOSEST_STORE_ERROR reason.
                    showNoResultsState()
                }
            } else {
                showLocationPrompt()
            }
        }
    }

    /**
     * When apn is null or empty, this only copies viewModel.selectedApn into apn and returns,
     * without sending a request. If that copy is empty too, bindViews redraws so the stock section
     * reflects the view model's state.
     */
    private fun loadStockDetails(store: Store) {
        if (apn.isNullOrEmpty()) {
            apn = viewModel.selectedApn
            if (apn.isNullOrEmpty()){
                bindViews()
            }
            return
        }
        context?.let { _ ->
            apn?.let {
                // Stock is requested for the current APN at the resolved store. Retrofit's enqueue
                // runs these callbacks on the main thread on Android, so touching views in them is
                // allowed.
                val call = targetService.getStockDetails(it, store.storeId)
                call.enqueue(object : ApiResponse<StockDetails>() {

                    override fun onFailure(
                        call: Call<StockDetails>,
                        e: Throwable
                    ) {
                        Timber.e(e)
                        // An IOException means the request never got a response, such as no
                        // connection or a timeout, so it maps to NETWORK_UNAVAILABLE. Any other
                        // throwable, such as a parse failure, maps to SERVER_ERROR.
                        storeError = if (e is IOException) {
                            HttpError(Resource.ErrorType.NETWORK_UNAVAILABLE)
                        } else {
                            HttpError(Resource.ErrorType.SERVER_ERROR)
                        }
                        bindViews()
                    }

                    override fun onResponse(
                        call: Call<StockDetails>,
                        response: Response<StockDetails>
                    ) {
                        if (response.isSuccessful) {
                            // A successful response can carry a null body, which leaves
                            // stockDetails null.
                            stockDetails = response.body()
                            bindViews()
                            // Variant tracking runs only after a successful stock response, so
                            // stockLevel reflects the newly selected variant. It does nothing
                            // until a variant button has been tapped, and reports each tap once.
                            trackVariantClick()
                        } else {
                            // Example: HTTP 404 becomes NO_RESULTS, while 500 or 403 becomes
                            // SERVER_ERROR. The product callback uses the same mapping.
                            storeError = if (response.code() == 404) {
                                HttpError(Resource.ErrorType.NO_RESULTS)
                            } else {
                                HttpError(Resource.ErrorType.SERVER_ERROR)
                            }
                            bindViews()
                        }
                    }
                })
            }
        }
    }

    /**
     * Reads only the first store in the stock response. It returns "no store" when the list is
     * null or empty, and "not available" when that store has no level.
     */
    private val stockLevel: String
        get() {
            // Reads viewModel.stockDetails, which bindViews has just copied from the new response
            // before trackVariantClick calls this getter.
            return if (viewModel.stockDetails?.stores.isNullOrEmpty()) {
                "no store"
            } else {
                viewModel.stockDetails?.stores!![0]?.stockLevel ?: "not available"
            }
        }

    /**
     * Passed to showErrorView only when the error details allow a retry. The retry reloads the
     * whole product.
     */
    private val retryClickListener = View.OnClickListener {
        setupContent()
    }

    /**
     * Rebuilds the colour buttons on every bind. removeAllViews runs first so repeated binds do
     * not stack duplicate buttons. The section is hidden when there are no colour options.
     */
    private fun updateColourVariants() {
        requireView().findViewById<LinearLayout>(R.id.colour_variants_view).visibility =
            if (viewModel.colourOptions.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.container_colour_variant_buttons)
            .removeAllViews()

        viewModel.colourOptions.forEach { colourOption ->
            val colourButton = layoutInflater.inflate(
                R.layout.button_colour_variant,
                requireView().findViewById(R.id.container_colour_variant_buttons),
                false
            )
            colourButton.findViewById<TextView>(R.id.txt_size).text = colourOption.title
            // fit() sizes the image to the ImageView after layout, and the low priority lets other
            // images load first. The placeholder shows until the thumbnail arrives, and the
            // rounded-corner transform is applied to the result.
            Picasso.get().load(colourOption.thumbnail).apply {
                fit()
                priority(Picasso.Priority.LOW)
                placeholder(R.drawable.item_placeholder)
                transform(RoundedCornersTransformation())
                into(colourButton.findViewById<ImageView>(R.id.img_colour_thumbnail))
            }

            colourButton.isSelected = colourOption.isSelected
            // On a tap, the view model selects the colour by title and its resulting APN becomes
            // the fragment's APN. Old stock is cleared and the screen rebound before refreshStock
            // requests stock for the new variant. variantType and variantValue are set after
            // refreshStock, but the stock response is asynchronous, so they are in place when
            // trackVariantClick runs.
            colourButton.setOnClickListener {
                viewModel.selectColour(colourOption.title)
                // Falls back to an empty string when no APN results. loadStockDetails treats empty
                // the same as missing.
                setApn(viewModel.selectedApn ?: "")
                stockDetails = null
                bindViews()
                refreshStock()
                variantType = "Color"
                variantValue = colourOption.title
            }

            requireView().findViewById<LinearLayout>(R.id.container_colour_variant_buttons)
                .addView(colourButton)

            // A view's x is only known after layout, so the scroll to the selected button is
            // posted 100 ms later. view is re-read in case the view has been destroyed by then.
            if (colourButton.isSelected) {
                Handler().postDelayed(Runnable {
                    view?.findViewById<HorizontalScrollView>(R.id.scrollview_colour_variant_buttons)
                        ?.scrollTo(colourButton.x.roundToInt(), 0)
                }, 100)
            }
        }
    }


    /**
     * Stores the product error and redraws. The error view and outcome reporting pick it up in
     * bindViews.
     */
    private fun applyProductError(error: HttpError) {
        productError = error
        bindViews()
    }

    /**
     * Order matters. productDetails is set before loadReviews, which reads its baseProductCode.
     * Recommendations load only when the view model has a product code, and reviews only when the
     * remote config flag is on. Stock then refreshes, and the screen is redrawn with the new
     * details.
     */
    private fun applyProductDetails(details: ProductDetails?) {
        productDetails = details
        viewModel.productDetails = details
        viewModel.productCode?.let {
            loadRecommendations(it)
        }
        if (RemoteConfigUtil.getInstance().isProductScannerReviewsEnabled()) {
            loadReviews()
        }
        refreshStock()
        bindViews()
    }

    /**
     * Reads the arguments and gets the reviews client from the application, which must implement
     * TargetApplicationInterface or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val statusViewModel =
            ViewModelProvider(requireActivity())
                .get(StatusViewModel::class.java)
        // Created with the fragment as owner, so the view model is not shared with other screens.
        viewModel = ViewModelProvider(this)
            .get(ProductScannerViewModel::class.java)
        apn = arguments?.getString(EXTRA_APN)
        productCode = arguments?.getString(EXTRA_PRODUCT_CODE)
        bazaarVoiceSdk = (context!!.applicationContext as TargetApplicationInterface).getReviewsClient()
    }

    /**
     * ToolbarFragment calls this to get the content view placed under its toolbar.
     */
    override fun inflateContent(
        inflater: LayoutInflater,
        viewGroup: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.product_scanner_details_fragment, viewGroup, false)!!
    }

    /**
     * The rating bar is hidden first and shown only when the view model has a rating. A tap on its
     * container scrolls to the reviews only when there are reviews.
     */
    private fun updateRating() {
        requireView().findViewById<RatingBar>(R.id.rating_bar).visibility = View.GONE

        viewModel.rating?.let { rating ->
            requireView().findViewById<RatingBar>(R.id.rating_bar).rating = rating
            requireView().findViewById<RatingBar>(R.id.rating_bar).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.rating_bar_container).setOnClickListener {
                if (viewModel.hasReviews()) {
                    val scrollView = requireView().findViewById<ScrollView>(R.id.scrollView)
                        val reviewsTitle =
                            requireView().findViewById<TextView>(R.id.reviews_title)
                        // reviewsTitle.y is the title's offset within its parent, and that offset
                        // is used directly as the scroll target.
                        scrollView.smoothScrollTo(0, reviewsTitle.y.roundToInt())
                        viewModel.trackReviewsViewed(requireContext())
                }

            }
        }
    }

    /**
     * The size guide button is made INVISIBLE rather than GONE, so it keeps its space. It becomes
     * visible only when the product has a size chart URL.
     */
    private fun updateSizeVariants() {
        requireView().findViewById<RelativeLayout>(R.id.size_variants_view).visibility =
            if (viewModel.sizeOptions.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_size_guide).visibility = View.INVISIBLE

        productDetails?.let {
            it.sizeChartUrl?.let { link ->

                requireView().findViewById<Button>(R.id.btn_size_guide).visibility = View.VISIBLE
                // The message is wrapped in HTML underline tags so the button text renders as a
                // link.
                requireView().findViewById<Button>(R.id.btn_size_guide).text =
                    Html.fromHtml(
                        """<u>${
                            StringResources.getMessage(
                                "ProductSizeGuideLinkTitle"
                            )
                        }</u>"""
                    )

                requireView().findViewById<Button>(R.id.btn_size_guide).setOnClickListener {
                    EventTracker.trackEvent(
                        context,
                        "Product Scanner Click Size Guide",
                        "ProductScanner"
                    )

                    // The size guide screen receives the chart URL under the "web_url" argument.
                    val fragment = ProductSizeGuideFragment().apply {
                        arguments = Bundle().apply { putString("web_url", link) }
                    }
                    navigator.startFragment(fragment)
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.container_size_variant_buttons)
            .removeAllViews()

        viewModel.sizeOptions.forEach { sizeOption ->

            val sizeButton = layoutInflater.inflate(
                R.layout.button_size_variant,
                requireView().findViewById(R.id.container_size_variant_buttons),
                false
            ) as Button

            sizeButton.text = sizeOption.title
            // Unlike colours, which are selected by title, sizes are selected by the option's APN.
            sizeButton.isSelected = sizeOption.isSelected
            sizeButton.setOnClickListener {
                viewModel.selectSizeApn(sizeOption.apn)
                setApn(viewModel.selectedApn ?: "")
                stockDetails = null
                bindViews()
                refreshStock()
                variantType = "Size"
                variantValue = sizeOption.title
            }

            requireView().findViewById<LinearLayout>(R.id.container_size_variant_buttons)
                .addView(sizeButton)

            if (sizeButton.isSelected) {
                Handler().postDelayed(Runnable {
                    view?.findViewById<HorizontalScrollView>(R.id.scrollview_size_variant_buttons)
                        ?.scrollTo(sizeButton.x.roundToInt(), 0)
                }, 100)
            }
        }
    }

    /**
     * bindViews hides the four stock containers before calling this. Each branch then shows only
     * the parts for the view model's current stockState.
     */
    private fun updateStockSection() {

        var errorMsgTxt: TextView

        when (viewModel.stockState) {
            ViewState.PRICE_AND_STOCK -> {
                requireView().findViewById<LinearLayout>(R.id.price_and_stock_details).visibility =
                    View.VISIBLE
                // Store rows are rebuilt on every bind.
                requireView().findViewById<LinearLayout>(R.id.container_stores).removeAllViews()

                requireView().findViewById<TextView>(R.id.txt_price).text =
                    AppUtils.formatSuperscript(viewModel.price)
                requireView().findViewById<TextView>(R.id.txt_store).text = viewModel.storeLabel

                // When stock is unavailable, the title is centred and the "only in store" text and
                // map pin are shown. The otherwise branch only resets the gravity, so those two
                // views stay as they were.
                if (viewModel.isStockUnavailable) {
                    requireView().findViewById<TextView>(R.id.txt_title).gravity = Gravity.CENTER
                    requireView().findViewById<TextView>(R.id.txt_only_in_store).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.image_map_point).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.txt_title).gravity = Gravity.START
                }


                // Each store row maps stockText to a colour and a label. Example: "high" gives
                // colorHighStock with "In Stock", and "no" gives colorNoStock with "No Stock". Any
                // other value gives grey with an empty label.
                viewModel.storeStocks.forEachIndexed { _, store ->

                    val stockLevelColor =
                        when (store.stockText) {
                            "low" -> resources.getColor(R.color.colorLowStock)
                            "high" -> resources.getColor(R.color.colorHighStock)
                            "no" -> resources.getColor(R.color.colorNoStock)
                            else -> resources.getColor(R.color.colorGrey2)
                        }

                    val stockText =
                        when (store.stockText) {
                            "low" -> "Low Stock"
                            "high" -> "In Stock"
                            "no" -> "No Stock"
                            else -> ""
                        }

                    val storeView = layoutInflater.inflate(
                        R.layout.product_scanner_store_item,
                        requireView().findViewById(R.id.container_stores),
                        false
                    )
                    storeView.findViewById<TextView>(R.id.txt_store_name).text = store.storeName
                    // The distance string from the view model gets " away" appended, so "2 km"
                    // becomes "2 km away".
                    storeView.findViewById<TextView>(R.id.txt_distance).text =
                        store.distance + " away"
                    storeView.findViewById<TextView>(R.id.txt_stock_level).text = stockText
                    storeView.findViewById<TextView>(R.id.txt_stock_level)
                        .setTextColor(stockLevelColor)
                    // Rows without a store id get no click listener. A row with one opens the
                    // store finder for that id.
                    store.storeId?.let { storeId ->
                        storeView.setOnClickListener {
                            val fragment = StoreFinderFragment().apply {
                                arguments = Bundle().apply { putString("ARG_STORE_ID", storeId) }
                            }
                            navigator.startFragment(fragment)
                        }
                    }

                    requireView().findViewById<LinearLayout>(R.id.container_stores).addView(
                        storeView
                    )
                }

                // The online row is added after the store rows. Its buy button is enabled only
                // when online stock exists.
                if (viewModel.isOnlineAvailable) {
                    val storeView = layoutInflater.inflate(
                        R.layout.product_scanner_online_item,
                        requireView().findViewById(R.id.container_stores),
                        false
                    )
                    storeView.findViewById<TextView>(R.id.txt_stock_level).text =
                        if (viewModel.isOnlineStock) "In Stock" else "No Stock"
                    storeView.findViewById<TextView>(R.id.txt_stock_level).setTextColor(
                        resources.getColor(
                            if (viewModel.isOnlineStock) R.color.colorHighStock else R.color.colorNoStock
                        )
                    )
                    storeView.findViewById<Button>(R.id.btn_buy_online)
                        .isEnabled = viewModel.isOnlineStock
                    storeView.findViewById<Button>(R.id.btn_buy_online)
                        .setOnClickListener {
                            EventTracker.trackEvent(
                                context,
                                "Product Scanner Buy Online Clicked",
                                "ProductScanner",
                                "Product Name",
                                viewModel.title
                            )
                            // The product URL goes through UrlInterceptorChain, which decides how
                            // the navigator opens it.
                            UrlInterceptorChain.create(context)
                                .intercept(context, navigator, WebUrl(viewModel.productUrl))
                        }

                    requireView().findViewById<LinearLayout>(R.id.container_stores).addView(
                        storeView
                    )
                }

                // The availability heading is shown only when there is an online row and at least
                // one store row.
                requireView().findViewById<TextView>(R.id.title_availability).visibility =
                if (viewModel.isOnlineAvailable && viewModel.storeStocks.isNotEmpty()) View.VISIBLE else View.GONE

            }

            ViewState.LOCATION_REQUIRED_MESSAGE -> {
                requireView().findViewById<LinearLayout>(R.id.location_prompt).visibility =
                    View.VISIBLE
            }

            // The spinner is shown only if location is ready. Otherwise the location prompt
            // replaces it.
            ViewState.LOADING -> {
                if (LocationTracker.isLocationReady(requireActivity().applicationContext)) {
                    requireView().findViewById<FrameLayout>(R.id.stock_loading).visibility =
                        View.VISIBLE
                } else {
                    showLocationPrompt()
                }

            }
            // The network error uses the no-network message. The server and no-closest-store
            // errors share the server message. The else branch cannot be reached inside this case.
            ViewState.NETWORK_ERROR_MESSAGE, ViewState.SERVER_ERROR_MESSAGE, ViewState.NO_CLOSEST_STORE_ERROR_MESSAGE -> {
                requireView().findViewById<LinearLayout>(R.id.stock_error).visibility = View.VISIBLE

                errorMsgTxt = requireView().findViewById(R.id.txt_stock_error_message)
                val message = when (viewModel.stockState) {
                    ViewState.NETWORK_ERROR_MESSAGE ->
                        RemoteConfigUtil.getInstance().getScannerString("no_network_error_message")
                    ViewState.SERVER_ERROR_MESSAGE, ViewState.NO_CLOSEST_STORE_ERROR_MESSAGE ->
                        RemoteConfigUtil.getInstance().getScannerString("server_error_message")
                    else -> null
                }
                errorMsgTxt.text = message
            }

            // Shows the variant message and hides the prompt and spinner.
            ViewState.NO_VARIANT_SELECTED -> showChooseVariantMessage()
        }
    }

    /**
     * Called by the stock retry button. It clears only the store error, so the stock error view
     * disappears before the stock is requested again.
     */
    private fun resetStoreAndRefresh() {
        storeError = null
        bindViews()
        refreshStock()
    }

    /**
     * Does nothing unless the loaded product has a URL. The URL is shared as plain text through a
     * chooser, and the share is tracked with that URL.
     */
    private fun shareProduct() {
        viewModel.productDetails?.let {
            it.url?.let { url ->
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                sendIntent.type = "text/plain"
                val intent = Intent.createChooser(sendIntent, "Share product")
                navigator.launchIntent(intent)

                EventTracker.trackEvent(
                    context,
                    "Share Product",
                    "ProductScanner",
                    "URL",
                    url
                )
            }
        }
    }

    /**
     * With no recommendations, the heading and container are hidden. Otherwise the cards are
     * rebuilt on every bind, and the heading falls back to a default message when the list has no
     * title.
     */
    private fun updateRecommendations() {
        if (recommendations.isEmpty()) {
            view?.findViewById<TextView>(R.id.recommendationsHeading)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.recommendationsContainer)?.visibility = View.GONE
        } else {
            val recommendationsList = ProductMapper.mapRecommendedProducts(recommendations)
           view?.findViewById<TextView>(R.id.recommendationsHeading)?.visibility = View.VISIBLE
           view?.findViewById<LinearLayout>(R.id.recommendationsContainer)?.visibility = LinearLayout.VISIBLE
           view?.findViewById<TextView>(R.id.recommendationsHeading)?.text =
                recommendationsTitle ?: StringResources.getMessage("RecommendedProductsDefaultTitle")
           view?.findViewById<LinearLayout>(R.id.recommendationsContainer)?.removeAllViews()
            recommendationsList.forEachIndexed { i, data ->
               view?.findViewById<LinearLayout>(R.id.recommendationsContainer)?.addView(
                    createRecommendationView(data) {
                        // Position is the zero-based index of the card. Example: the third card
                        // reports "2". The title sent is the heading text currently shown.
                        EventTracker.trackEvent(
                            context,
                            "Recommendation Click",
                            "ProductDetails",
                            "Recommendations Title",
                            requireView().findViewById<TextView>(R.id.recommendationsHeading).text.toString(),
                            "Product Code",
                            data.productCode,
                            "Position",
                            i.toString()
                        )
                        navigator.startFragment(
                            createForProductCode(data.productCode!!)
                        )
                    }
                )
            }

            // The first non-empty bind attaches scrollListener. Later binds skip this until
            // onDestroyView resets the flag.
            if (!recommendationsAttached) {
                recommendationsAttached = true
                val scrollView = requireView().findViewById<ScrollView>(R.id.scrollView)
                scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            }
        }

    }

    /**
     * Prices are removed from the copied data and also hidden on the card, so recommendation cards
     * never show a price.
     */
    private fun createRecommendationView(viewData: ProductViewData, onClick: () -> Unit): View =
        ProductCompactCardView(requireContext()).apply {
            bind(viewData.copy(price = null, wasPrice = null), viewLifecycleOwner, onClick)
            hidePrices()
        }

    override fun getPageTitle(): String = "Product Scanner Details"

    /**
     * Pending callbacks on handler are dropped so none run while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The title text comes from the string resources.
     */
    override fun setupToolbar(toolbar: Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.title?.text = StringResources.getMessage("ProductScannerDetailsTitle")
    }

    /**
     * Tints the stock spinner and wires the location permission button and the stock retry button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ProgressBar>(R.id.progress_spinner_stock)
            .indeterminateDrawable
            .setColorFilter(
                resources.getColor(R.color.colorNoStock),
                PorterDuff.Mode.SRC_IN
            )

        requireView().findViewById<Button>(R.id.btn_allow_location).setOnClickListener {
            LocationTracker.requestLocation(requireActivity(), "ProductScanner")
        }

        requireView().findViewById<Button>(R.id.btn_retry_stock).setOnClickListener {
            resetStoreAndRefresh()
        }
    }

    /**
     * Changes only the stored APN. Callers rebind and refresh stock themselves.
     */
    fun setApn(apn: String) {
        this.apn = apn
    }

    /**
     * Both errors are cleared before rebinding so the old error view does not stay while the
     * product reloads. The error view's retry button calls this through retryClickListener.
     */
    override fun setupContent() {
        productError = null
        storeError = null
        bindViews()
        // The stock spinner is shown now, but stock is requested only after product details
        // arrive, through applyProductDetails and then refreshStock.
        loadProductDetails()
        showStockLoading()
    }

    /**
     * The favourite item appears only when the remote config flag is on and a base product code is
     * known. bindViews calls invalidateOptionsMenu, so this runs again once details load.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val favouriteEnabled = RemoteConfigUtil.getInstance().isFavouriteButtonEnabled()
        val baseProductCode = viewModel.productDetails?.baseProductCode
        if (favouriteEnabled && baseProductCode != null) {
            inflater.inflate(R.menu.product_details, menu)
            val item = menu.findItem(R.id.action_product_details_favourite)
            val favButton = item.actionView as FavouriteButton
            (favButton.findViewById<ImageButton>(R.id.button)).apply {
                setImageResource(R.drawable.ic_favorite)
                setColorFilter(
                    ContextCompat.getColor(context, R.color.favourite_button_fill_colour),
                    PorterDuff.Mode.MULTIPLY
                )
                val productName = viewModel.productDetails?.name
                // The product code of the selected variant, as opposed to the base code passed
                // next.
                val productCode = viewModel.selectedProductCode
                favButton.setup(
                    productName,
                    productCode,
                    baseProductCode,
                    viewLifecycleOwner
                )
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Checked in priority order: the empty state shows the progress view, then any error details
     * show the error view, and otherwise the error view is hidden.
     */
    private fun updateProgressAndErrorViews() {
        val errorDetails = viewModel.errorDetails
        if (viewModel.isEmptyState) {
            showProgressView()
        } else if (errorDetails != null) {
            showErrorView(
                errorDetails.title,
                errorDetails.message,
                if (errorDetails.canRetry) retryClickListener else null,
                errorDetails.imageResId
            )
        } else {
            hideErrorView()
        }
    }

    /**
     * The share item is handled here and the call still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.product_details_menu_share) {
            shareProduct()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Marks the store lookup as failed because no store matched. The next bindViews draws the
     * stock error and may report the outcome.
     */
    private fun showNoResultsState() {
        storeError = ClosestStoreNotFoundError(Resource.ErrorType.NO_RESULTS, false)
        bindViews()
    }

    /**
     * Shows the location prompt and hides the spinner and the variant message.
     */
    private fun showLocationPrompt() {
        view?.findViewById<LinearLayout>(R.id.location_prompt)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.stock_loading)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.select_variant_message)?.visibility = View.GONE
    }

    /**
     * Used after a location timeout. The button only gets a "try again" label; it still requests
     * location when tapped.
     */
    private fun showLocationPromptWithRetry() {
        view?.findViewById<LinearLayout>(R.id.location_prompt)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.stock_loading)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.select_variant_message)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_allow_location).text =
            StringResources.getMessage("ActionTryAgain")
    }

    /**
     * Shows the variant message and fills its text from the string resources.
     */
    private fun showChooseVariantMessage() {
        view?.findViewById<LinearLayout>(R.id.location_prompt)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.stock_loading)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.select_variant_message)?.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.select_variant_message).text =
            StringResources.getMessage("ProductScannerChooseAVariantMessage")
    }

    /**
     * Shows the spinner and hides the prompt and the variant message.
     */
    private fun showStockLoading() {
        view?.findViewById<TextView>(R.id.select_variant_message)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.location_prompt)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.stock_loading)?.visibility = View.VISIBLE
    }

    /**
     * Location observing starts on every resume and stops in onPause. The observer maps each
     * location state to a stock-section display.
     */
    override fun onResume() {
        super.onResume()
        LocationTracker
            .observeLocation(viewLifecycleOwner, requireActivity(), "ProductScanner")

        LocationTracker.locationState
            .observe(viewLifecycleOwner, Observer {
                val state = it.getValue()
                Timber.d("%s %s", "ProductScannerDetailsFragment LocationState:", state.toString())

                when (state) {
                    // While a location is being obtained, the stock spinner is shown.
                    LocationState.Loading, LocationState.Searching -> {
                        showStockLoading()
                    }
                    // Denied permission or disabled services show the plain prompt, whose button
                    // asks for location again.
                    LocationState.PermissionState.PermissionDenied.DeniedForever,
                    LocationState.PermissionState.PermissionDenied.DeniedOnce,
                    LocationState.PermissionState.PermissionDenied.DeniedWithRationale,
                    LocationState.LocationResult.Unavailable.ServicesDisabled -> {
                        showLocationPrompt()
                    }

                    LocationState.LocationResult.Unavailable.Timeout -> {
                        showLocationPromptWithRetry()
                    }
                    // Once permission is granted, observing is started again so that a location is
                    // actually requested.
                    LocationState.PermissionState.PermissionGranted -> {
                        LocationTracker.observeLocation(this@ProductScannerDetailsFragment, requireActivity(), "ProductScanner")
                    }

                    is LocationState.LocationResult.Available -> {
                        Timber.d(
                            "%s Location ready %f %f",
                            "ProductScannerDetailsFragment LocationState:",
                            state.location.latitude,
                            state.location.longitude
                        )
                        // A location fix triggers a stock refresh for the nearby store.
                        refreshStock()
                    }
                    else -> {
                    }
                }

            })
    }

    override fun onPause() {
        super.onPause()
        // onResume observes these again.
        LocationTracker.stopObserving(viewLifecycleOwner, requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener went with the old view; the next recommendations attach it again.
        recommendationsAttached = false
    }

    /**
     * The nearby store id comes from app preferences. If the repository has no store for it, store
     * becomes null and the view model's selected store is left as it was.
     */
    private fun loadStoreFromRepository() {
        val storeId = appPreferences.getNearbyStoreId()
        store = storeRepository.findStoreById(storeId)
        store?.let {
            // The view model only gets the store's name, wrapped as a stock store.
            viewModel.selectedStore = StockDetails.Store(it.name)
        }
    }

    /**
     * The APN wins over the product code, and usingApn records which lookup ran. With neither
     * value set, no request is sent.
     */
    private fun loadProductDetails() {
        if (context == null) return
        val call = when {
            apn != null -> {
                usingApn = true
                targetService.getProductDetailsByApn(apn!!)
            }
            productCode != null -> {
                usingApn = false
                targetService.getProductDetailsByCode(productCode!!)
            }
            else -> return
        }

        call.enqueue(productDetailsCallback())
    }

    /**
     * Uses the same error mapping as the stock callback. A successful response with a null body
     * still goes to applyProductDetails, as null.
     */
    private fun productDetailsCallback() =
        object : ApiResponse<ProductDetails>() {

            override fun onFailure(
                call: Call<ProductDetails>,
                e: Throwable
            ) {
                Timber.e(e)
                applyProductError(
                    if (e is IOException) {
                        HttpError(Resource.ErrorType.NETWORK_UNAVAILABLE)
                    } else {
                        HttpError(Resource.ErrorType.SERVER_ERROR)
                    }
                )
            }

            override fun onResponse(
                call: Call<ProductDetails>,
                response: Response<ProductDetails>
            ) {
                if (response.isSuccessful) {
                    applyProductDetails(response.body())
                } else {
                    applyProductError(
                        if (response.code() == 404) {
                            HttpError(Resource.ErrorType.NO_RESULTS)
                        } else {
                            HttpError(Resource.ErrorType.SERVER_ERROR)
                        }
                    )
                }
            }
        }

    /**
     * Does nothing without productDetails or its baseProductCode.
     * Both callbacks check isAdded, so results arriving after the fragment is detached are
     * ignored.
     */
    private fun loadReviews() {
        // Without a base product code, no reviews request is sent.
        val baseProductCode = productDetails?.baseProductCode ?: return
        bazaarVoiceSdk.loadReviews(
            baseProductCode,
            object : ConversationsDisplayCallback<ReviewResponse> {
                override fun onSuccess(response: ReviewResponse) {
                    if (isAdded) {
                        reviewResponse = response
                        bindViews()
                    }
                }

                override fun onFailure(exception: ConversationsException) {
                    if (isAdded) {
                        // Only the exception is recorded. The reviews section is left as it was.
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                }
            }
        )
    }

    /**
     * Runs only when the recommendations flag is on. The list is cleared first, so a failed or
     * empty response leaves nothing for the next bind to draw. The request carries the cookie for
     * the recommendations host and the item code as "item=<code>".
     */
    private fun loadRecommendations(itemCode: String) {
        if (!RemoteConfigUtil.getInstance().isRecommendationsOnScannerEnabled()) return
        recommendations = emptyList()
        val cookie =
            CookieManager.getInstance().getCookie("https://YOUR_MID.recs.igodigital.com")
        // The request is skipped if the fragment has lost its context.
        context ?: return

        targetService.getRecommendations(cookie, "item=$itemCode")
            .enqueue(
                object : Callback<List<RecommendationsList>> {
                    override fun onFailure(
                        call: Call<List<RecommendationsList>>,
                        e: Throwable
                    ) {
                        Timber.e(e)
                    }

                    override fun onResponse(
                        call: Call<List<RecommendationsList>>,
                        response: Response<List<RecommendationsList>>
                    ) {
                        // Unsuccessful responses are ignored, and failures are only logged. In
                        // both cases the list stays empty.
                        if (!response.isSuccessful) return
                        // Only the first list in the response is used, and only if it has items.
                        response.body()
                            ?.firstOrNull()
                            ?.let {
                                if (it.items.isNullOrEmpty()) return
                                recommendationsTitle = it.title
                                recommendations = it.items
                                EventTracker.trackEvent(
                                    context,
                                    "Recommendations Available",
                                    "ProductScanner",
                                    "Recommendations Title",
                                    recommendationsTitle,
                                    "Barcode",
                                    productDetails?.barcode,
                                    "Product Name",
                                    productDetails?.name,
                                    "Product Code",
                                    itemCode
                                )
                                // Resets the view model's recommendationsTracked flag for the
                                // newly received list before rebinding.
                                viewModel.recommendationsTracked = false
                                bindViews()
                            }
                    }
                }
            )
    }

    // The scan outcome is only reported for APN lookups
    private fun reportScanOutcome() {
        if (!usingApn) return

        // Either payload counts as success. Failure is reported only once both the product and the
        // store lookups have errors, and the reason is picked from both.
        if (productDetails != null || stockDetails != null) {
            reportScanSuccess()
        } else if (productError != null && storeError != null) {
            reportLookupFailure(productError!!)
        }
    }

    private fun reportLookupFailure(error: Marker) {
        // After setOutcomeReported(true) has been called by either report, both reports return
        // here. Later rebinds therefore cannot send a second outcome.
        if (viewModel.isOutcomeReported()) return

        // The reason comes from productError, except for the store check. Example: a product 404
        // (NO_RESULTS) with a ClosestStoreNotFoundError store error gives CLOSEST_STORE_ERROR,
        // because that check comes before the 404 check. A product NETWORK_UNAVAILABLE gives
        // ERROR_INTERNET whatever the store error is.
        val reason: String =
            when {
                error is HttpError && error.errorType == Resource.ErrorType.NETWORK_UNAVAILABLE -> ErrorType.ERROR_INTERNET.toString()
                storeError is ClosestStoreNotFoundError -> ErrorType.CLOSEST_STORE_ERROR.toString()
                error is HttpError && error.errorType == Resource.ErrorType.NO_RESULTS -> ErrorType.ERROR_404.toString()
                else -> ErrorType.ERROR_SERVER.toString()
            }

        EventTracker.trackEvent(
            context,
            "Product Scanner Unsuccessful",
            "ProductScanner",
            "Reason",
            reason
        )

        viewModel.setOutcomeReported(true)
    }

    /**
     * Sent at most once per view model. The store name is null when no nearby store was found.
     */
    private fun reportScanSuccess() {
        if (viewModel.isOutcomeReported()) return

        EventTracker.trackEvent(
            context,
            "Product Scanner Successful",
            "ProductScanner",
            "Product Name",
            viewModel.title,
            "Store Name",
            store?.name
        )
        viewModel.setOutcomeReported(true)
    }

    /**
     * Only variantType is reset after sending. A later send still needs a new tap, which sets both
     * fields again.
     */
    private fun trackVariantClick() {
        if (variantType == null || variantValue == null) {
            return
        }

        EventTracker.trackEvent(
            context,
            "Product Scanner Variant Clicked",
            "ProductScanner",
            "Product Name",
            viewModel.title,
            "Store Name",
            store?.name,
            "Product Price",
            viewModel.price,
            "Stock Level",
            stockLevel,
            "Variant Type",
            variantType,
            "Variant Value",
            variantValue
        )
        variantType = null
    }

    /**
     * Review views are rebuilt on every bind. Each review is built in its own try block, so a
     * failing one is recorded to Crashlytics and skipped. Reviews without content are left out.
     */
    private fun updateReviews() {
        requireView().findViewById<LinearLayout>(R.id.reviews_container).removeAllViews()

        if (viewModel.hasReviews()) {
            viewModel.reviews.forEach { review ->
                try {
                    val reviewView = ReviewView(requireContext())

                    if (ReviewViewData(review).hasContent) {
                        reviewView.setDetails(ReviewViewData(review))
                        context?.setTheme(R.style.ReviewStyleLight)
                        requireView().findViewById<LinearLayout>(R.id.reviews_container)
                            .addView(reviewView)
                    }
                } catch (e: Exception) {
                   FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            // The reviews title is set and shown only when at least one review view was added.
            requireView().findViewById<LinearLayout>(R.id.reviews_container).let {
                if(it.childCount > 0){
                    requireView().findViewById<TextView>(R.id.reviews_title)
                        .text = StringResources.getMessage("ProductScannerReviewsTitle")
                    requireView().findViewById<TextView>(R.id.reviews_title).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns when there is no view, because callbacks can arrive after the view is destroyed. The
     * fields are copied into the view model first, since every section below reads values the view
     * model derives from them.
     */
    private fun bindViews() {
        if (view == null) return
        hideErrorView()

        viewModel.productDetails = productDetails
        viewModel.stockDetails = stockDetails
        viewModel.reviewResponse = reviewResponse
        viewModel.productError = productError
        viewModel.stockError = storeError

        context?.let {
            viewModel.locationEnabled = LocationTracker.isLocationReady(it.applicationContext)
        }

        requireView().findViewById<TextView>(R.id.txt_title).text = viewModel.title

        // Rebuilds the options menu so the favourite item can appear once details with a base
        // product code exist.
        activity?.invalidateOptionsMenu()

        updateProgressAndErrorViews()
        updateRating()

        // A new image adapter is created from the media URLs on every bind. The pager is hidden
        // when there are none.
        requireView().findViewById<ViewPager>(R.id.view_pager_images)
            .adapter = ImagePagerAdapter(
            viewModel.mediaUrls
        )

        requireView().findViewById<ViewGroup>(R.id.view_pager_images).visibility =
            if (viewModel.mediaUrls.isEmpty()) View.GONE else View.VISIBLE

        // The description HTML is rendered in compact mode.
        requireView().findViewById<TextView>(R.id.txt_product_description)
            .text = HtmlCompat.fromHtml(viewModel.descriptionHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)

        updateColourVariants()
        updateSizeVariants()

        // All stock containers are hidden here, so updateStockSection only needs to show the ones
        // for the current state.
        requireView().findViewById<LinearLayout>(R.id.price_and_stock_details).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.location_prompt).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.stock_error).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.stock_loading).visibility = View.GONE

        updateStockSection()

        // Recommendations and reviews are redrawn last, from the fields copied above.
        updateRecommendations()
        updateReviews()
        // Runs on every bind. reportScanSuccess and reportLookupFailure both set the view-model
        // flag after tracking, so at most one outcome event is sent per view model.
        reportScanOutcome()
    }
}

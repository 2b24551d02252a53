/*
 * Turns scanned product details, stock lookups, reviews and errors into display values for a
 * product scanner screen, tracking which variant the user has chosen. The variant choice is held
 * as an APN (`selectedApn`) plus an optional colour name. `productDetails`, `selectColour` and
 * `selectSizeApn` change that choice, and most getters resolve it against the colour and size
 * variant lists when they are read. The screen state is derived on demand by `stockState` and
 * `errorDetails`, and the analytics calls each fire at most once per view model.
 */
package com.quarator.android.target.activity.productscanner

import android.content.Context
import android.text.Html
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bazaarvoice.bvandroidsdk.Review
import com.bazaarvoice.bvandroidsdk.ReviewResponse
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.productscanner.ProductDetails
import com.quarator.android.target.domain.productscanner.StockDetails
import com.quarator.android.target.markers.ClosestStoreNotFoundError
import com.quarator.android.target.markers.HttpError
import com.quarator.android.target.markers.Marker
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.RemoteConfigUtil

class ProductScannerViewModel : ViewModel() {
    enum class ViewState {
        LOADING, PRICE_AND_STOCK, LOCATION_REQUIRED_MESSAGE, NETWORK_ERROR_MESSAGE,
        SERVER_ERROR_MESSAGE, NO_CLOSEST_STORE_ERROR_MESSAGE, NO_VARIANT_SELECTED
    }

    data class ErrorDetails(val imageResId: Int, val title: String, val message: String, val canRetry: Boolean)

    data class StoreStockDetails(val storeName: String, val distance: String, val stockText: String, val storeId: String?)

    data class ColourOption(val title: String, val isSelected: Boolean, val thumbnail: String)

    data class SizeOption(val title: String, val isSelected: Boolean, val apn: String)

    /**
     * Either a colour variant APN or a size variant APN; the lookups below check both levels.
     */
    var selectedApn: String? = null
    private var selectedColour: String? = null
    var stockDetails: StockDetails? = null
    var reviewResponse: ReviewResponse? = null
    var productError: Marker? = null
    var stockError: Marker? = null
    var locationEnabled = false
    var selectedStore: StockDetails.Store? = null

    /**
     * These flags stay set for the life of the view model, so each tracked event is sent at most
     * once.
     */
    private var outcomeReported = false
    var recommendationsTracked = false
    private var reviewsTracked = false

    init {
        // Created but never observed
        MutableLiveData<Any>()
    }

    private val remoteConfig = RemoteConfigUtil.getInstance()

    /**
     * True only while no product details have arrived and no product error has been recorded.
     */
    val isEmptyState: Boolean
        get() = productDetails == null && productError == null

    val isStockUnavailable: Boolean
        get() = productDetails == null && stockDetails?.onlineStock == null && stockDetails?.stores == null

    val descriptionHtml: String
        get() = "${productDetails?.description ?: ""}${formatFeatures(productDetails?.features)}"

    val productUrl: String?
        get() = productDetails?.url

    var productDetails: ProductDetails? = null
        set(productDetails) {
        // The first product set picks the starting variant, and later assignments keep the user's
        // choice. A product with barcode "123" starts on "123". With an empty barcode it starts on
        // the first colour variant's APN.
        if (selectedApn == null) {
            selectedApn = if (productDetails?.barcode.isNullOrEmpty()) {
                productDetails?.colourVariants?.firstOrNull()?.apn
            } else {
                productDetails?.barcode
            }
        }

        field = productDetails
    }

    fun setOutcomeReported(outcomeReported: Boolean) {
        this.outcomeReported = outcomeReported
    }

    fun selectColour(selectedColour: String) {
        this.selectedColour = selectedColour

        // If no colour matches, `selectedApn` is left as it is, but `selectedColour` still
        // changes, so `findSelectedColourVariant` then returns null.
        val matchingColour = productDetails?.colourVariants?.firstOrNull { it?.colour == selectedColour }

        if (matchingColour != null) {
            selectedApn = if (matchingColour.sizeVariants.isNullOrEmpty()) matchingColour.apn else {
                // Find size variant with same name as currently selected size (if exists)
                val selectedSizeVariantName = findSelectedSizeVariant()?.name

                matchingColour.sizeVariants.firstOrNull { it?.name == selectedSizeVariantName }?.apn
            }
        }
    }

    fun selectSizeApn(sizeVariantApn: String) {
        this.selectedApn = sizeVariantApn
    }

    /**
     * A rating of zero or less gives null, so it can be treated as no rating.
     */
    val rating get() = productDetails?.ratings?.toFloat()?.takeIf { it > 0 }

    val reviews: List<Review> get() = reviewResponse?.results ?: emptyList()

    fun hasReviews(): Boolean {
        // A missing response, or one whose `hasErrors` is not exactly false, counts as having no
        // reviews.
        return reviewResponse?.hasErrors == false && (reviewResponse?.totalResults ?: 0) > 0
    }

    fun isOutcomeReported() = outcomeReported

    val selectedProductCode: String? get() {
        // Colour variants are searched in order. A colour-level APN match is checked before that
        // colour's sizes, and the first hit wins.
        productDetails?.colourVariants?.forEach { colourVariant ->
            if (colourVariant?.apn == selectedApn) {
                return colourVariant?.productCode
            }

            val sizeVariant = colourVariant?.sizeVariants?.firstOrNull { it?.apn == selectedApn }
            if (sizeVariant != null) {
                return sizeVariant.productCode
            }
        }

        return null
    }

    val sizeOptions: List<SizeOption> get() = run {
        val selectedColourVariant = findSelectedColourVariant() ?: return@run emptyList()

        // Size entries with a missing name or APN are dropped rather than shown blank.
        selectedColourVariant.sizeVariants?.mapNotNull { sizeVariant ->
            val name = sizeVariant?.name
            val apn = sizeVariant?.apn

            if (sizeVariant == null || name == null || apn == null) {
                null
            } else {
                SizeOption(name, apn == selectedApn, apn)
            }
        } ?: emptyList()
    }

    val storeStocks get() = stockDetails?.stores?.map { store ->
        StoreStockDetails("Northmart ${store?.name ?: ""}", store?.formattedDistance ?: "",
                store?.stockLevel ?: "", store?.storeNumber?.toString())
    } ?: emptyList()

    /**
     * True whether online stock is true or false, as long as the stock value and a product URL are
     * both present.
     */
    val isOnlineAvailable get() = stockDetails?.onlineStock != null && productDetails?.url != null

    val isOnlineStock get() = stockDetails?.onlineStock == true

    fun trackRecommendationsViewed(context: Context, recommendationsTitle: String?) {
        if (!recommendationsTracked) {
            recommendationsTracked = true

            // Uses `productCode`, which comes from the first colour variant, not from the selected
            // one.
            EventTracker.trackEvent(context, "Recommendations Viewed", "ProductScanner",
                    "Recommendations Title", recommendationsTitle,
                    "Barcode", productDetails?.barcode,
                    "Product Name", productDetails?.name,
                    "Product Code", productCode)
        }
    }

    fun trackReviewsViewed(context: Context) {
        if (!reviewsTracked) {
            reviewsTracked = true

            EventTracker.trackEvent(context, "Product Scanner Reviews Viewed",
                    "ProductScanner", "Barcode", productDetails?.barcode,
                    "Product Name", productDetails?.name,
                    "Product Code", productCode)
        }
    }

    val errorDetails: ErrorDetails?
        get() {
            val error = productError

            // A product error is shown only if a stock error also exists, the error is not an
            // `HttpError`, or the network is unavailable. For example, an `HttpError` of
            // NO_RESULTS with no stock error gives null here.
            return if (error != null && (stockError != null || error !is HttpError || error.errorType == Resource.ErrorType.NETWORK_UNAVAILABLE)) {
                val imageResId: Int
                val titleKey: String
                val messageKey: String
                val canRetry: Boolean

                if (error is HttpError && error.errorType == Resource.ErrorType.NO_RESULTS) {
                    imageResId = R.drawable.no_signal
                    titleKey = "not_found_error_title"
                    messageKey = "not_found_error_message"
                    canRetry = false
                } else if (error is HttpError && error.errorType == Resource.ErrorType.NETWORK_UNAVAILABLE) {
                    imageResId = R.drawable.no_connection
                    titleKey = "network_error_title"
                    messageKey = "no_network_error_message"
                    canRetry = true
                } else {
                    imageResId = R.drawable.no_connection
                    titleKey = "server_error_title"
                    messageKey = "server_error_message"
                    canRetry = true
                }

                // Title and message text come from remote config by key, so they can be changed
                // without a new build.
                ErrorDetails(imageResId, remoteConfig.getScannerString(titleKey), remoteConfig.getScannerString(messageKey),
                        canRetry)
            } else null
        }

    val mediaUrls: List<String>
        get() = findSelectedColourVariant()?.media?.mapNotNull { it?.standard } ?: emptyList()

    val title: String
        get() {
            // The selected colour variant's name is preferred, then the name from stock details.
            val title = findSelectedColourVariant()?.name ?: stockDetails?.name ?: ""

            // Tags and entities are removed from the title. For example, "Tee &amp; Shorts"
            // becomes "Tee & Shorts".
            return Html.fromHtml(title).toString()
        }

    val price: String
        get() = stockDetails?.price ?: ""

    val stockState: ViewState
        get() {
            val error = stockError

            // The order of checks decides the state. A product with no resolved variant is
            // reported before loading, errors come before the location check, and a closest-store
            // error comes before the network and server cases.
            return when {
                selectedApn == null && productDetails != null -> ViewState.NO_VARIANT_SELECTED
                stockDetails == null && error == null -> ViewState.LOADING
                error is ClosestStoreNotFoundError -> ViewState.NO_CLOSEST_STORE_ERROR_MESSAGE
                error is HttpError && error.errorType == Resource.ErrorType.NETWORK_UNAVAILABLE -> ViewState.NETWORK_ERROR_MESSAGE
                error != null -> ViewState.SERVER_ERROR_MESSAGE
                !locationEnabled -> ViewState.LOCATION_REQUIRED_MESSAGE
                else -> ViewState.PRICE_AND_STOCK
            }
        }

    val storeLabel: String
        get() = "In Northmart ${stockDetails?.stores?.firstOrNull()?.name ?: selectedStore?.name ?: ""}"

    val productCode: String?
        get() = productDetails?.colourVariants?.firstOrNull()?.productCode

    private fun formatFeatures(features: List<ProductDetails.Feature?>?): String {
        // The two leading breaks separate the features from the description text before them.
        var featuresText = "<br><br>"

        features?.forEach { feature ->
            featuresText += "<h4>${feature?.name}</h4><ul>"
            feature?.value?.forEach { featuresText += "<li>$it</li>" }

            featuresText += "</ul><br>"
        }

        // Every list item gets a leading non-breaking space. For example, "<li>Cotton</li>"
        // becomes "<li>&nbsp;Cotton</li>".
        return featuresText.replace("<li>", "<li>&nbsp;")
    }

    /**
     * An explicit colour choice wins. Otherwise the colour is the one whose own APN, or one of
     * whose size APNs, equals `selectedApn`.
     */
    private fun findSelectedColourVariant() =
            when {
                productDetails?.colourVariants.isNullOrEmpty() -> null
                selectedColour != null -> productDetails?.colourVariants?.firstOrNull { it?.colour == selectedColour }
                else -> {
                    productDetails?.colourVariants?.firstOrNull { variant ->
                        when {
                            variant?.apn == selectedApn -> true
                            variant?.sizeVariants?.any { it?.apn == selectedApn } == true -> true
                            else -> false
                        }
                    }
                }
            }

    private fun findSelectedSizeVariant() =
            productDetails?.colourVariants?.flatMap { it?.sizeVariants ?: emptyList() }?.firstOrNull { it?.apn == selectedApn }

    val colourOptions: List<ProductScannerViewModel.ColourOption>
        get() = if ((productDetails?.colourVariants?.size ?: 0) > 1) {
            val selectedColourVariant = findSelectedColourVariant()

            productDetails?.colourVariants?.mapNotNull { colourVariant ->
                colourVariant?.let {
                    ColourOption(it.colour ?: "", it == selectedColourVariant, it.media?.firstOrNull()?.standard ?: "")
                }
            } ?: emptyList()
        } else {
            emptyList()
        }
}

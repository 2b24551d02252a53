/*
 * Exercises ProductScannerViewModel directly, with no views. model() gives a product with two
 * colours: Red with sizes S and M, and Blue with only M. The tests then set errors, stock details,
 * location and variant choices on it and read the derived stockState, option lists, selected APN
 * and errorDetails. The assertions fix the precedence among these inputs, so each step relies on
 * what the earlier ones left set.
 */
package com.quarator.android.target.activity.productscanner

import com.quarator.android.target.AppTest
import com.quarator.android.target.activity.productscanner.ProductScannerViewModel.ViewState
import com.quarator.android.target.domain.productscanner.ProductDetails
import com.quarator.android.target.domain.productscanner.ProductDetails.ColourVariant
import com.quarator.android.target.domain.productscanner.ProductDetails.SizeVariant
import com.quarator.android.target.domain.productscanner.StockDetails
import com.quarator.android.target.markers.ClosestStoreNotFoundError
import com.quarator.android.target.markers.HttpError
import com.quarator.android.target.markers.MessageError
import com.quarator.android.target.repository.Resource.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductScannerViewModelTest : AppTest() {

    private fun model() = ProductScannerViewModel().apply {
        // Barcode "11" is the APN of Red/S, so the model starts with that variant selected.
        productDetails = ProductDetails(barcode = "11", colourVariants = listOf(
            ColourVariant(colour = "Red", apn = "10", sizeVariants = listOf(SizeVariant("S", "11"), SizeVariant("M", "12"))),
            ColourVariant(colour = "Blue", apn = "20", sizeVariants = listOf(SizeVariant("M", "22")))))
    }

    @Test
    fun stockStatesInTheirOrder() {
        val vm = model()
        // With no stock and no error set, the state is LOADING.
        assertEquals(ViewState.LOADING, vm.stockState)
        vm.stockError = ClosestStoreNotFoundError(ErrorType.NO_RESULTS, false)
        assertEquals(ViewState.NO_CLOSEST_STORE_ERROR_MESSAGE, vm.stockState)
        vm.stockError = HttpError(ErrorType.NETWORK_UNAVAILABLE)
        assertEquals(ViewState.NETWORK_ERROR_MESSAGE, vm.stockState)
        vm.stockError = MessageError("refused")
        assertEquals(ViewState.SERVER_ERROR_MESSAGE, vm.stockState)
        // Clearing the error lets the stock details decide, and with location off they only ask
        // for location.
        vm.stockError = null
        // a store without a name still makes a row
        vm.stockDetails = StockDetails(stores = listOf(StockDetails.Store(null, "1 km", "low", 7)))
        assertEquals(ViewState.LOCATION_REQUIRED_MESSAGE, vm.stockState)
        vm.locationEnabled = true
        assertEquals(ViewState.PRICE_AND_STOCK, vm.stockState)
        // The store's number 7 comes back as the storeId text "7".
        assertEquals("7", vm.storeStocks.single().storeId)
        // With no variant chosen, NO_VARIANT_SELECTED wins even over a server error.
        vm.selectedApn = null
        vm.stockError = HttpError(ErrorType.SERVER_ERROR)
        assertEquals(ViewState.NO_VARIANT_SELECTED, vm.stockState)
    }

    @Test
    fun variantChoiceKeepsTheSizeAcrossColours() {
        val vm = model()
        assertEquals("11", vm.selectedApn)
        assertEquals(listOf("Red", "Blue"), vm.colourOptions.map { it.title })
        assertTrue(vm.colourOptions[0].isSelected)
        // Choosing M under Red and then switching to Blue lands on Blue/M ("22"), and going back
        // to Red keeps M ("12"). Red/S has no Blue counterpart, so switching to Blue from it
        // leaves no APN selected.
        vm.selectSizeApn("12")
        vm.selectColour("Blue")
        assertEquals("22", vm.selectedApn)
        assertEquals(listOf("M"), vm.sizeOptions.map { it.title })
        vm.selectColour("Red")
        assertEquals("12", vm.selectedApn)
        vm.selectSizeApn("11")
        vm.selectColour("Blue")
        assertNull(vm.selectedApn)
        assertEquals(ViewState.NO_VARIANT_SELECTED, vm.stockState)
    }

    @Test
    fun productErrorsReplaceTheScreenOnlyWhenNothingElseShows() {
        val vm = ProductScannerViewModel()
        // NO_RESULTS on both product and stock gives an error without retry, while a network error
        // on the product alone can be retried.
        vm.productError = HttpError(ErrorType.NO_RESULTS)
        vm.stockError = HttpError(ErrorType.NO_RESULTS)
        assertFalse(vm.errorDetails!!.canRetry)
        vm.productError = HttpError(ErrorType.NETWORK_UNAVAILABLE)
        vm.stockError = null
        assertTrue(vm.errorDetails!!.canRetry)
        // A server error on the product gives no errorDetails at all.
        vm.productError = HttpError(ErrorType.SERVER_ERROR)
        assertNull(vm.errorDetails)
    }
}

/*
 * Keeps a paged product list fed by PlpRepository. The fetch, filter, sort and next-page calls
 * only start repository requests. The caller observes getProductsResult and hands each response to
 * onResponseReceived, which appends that page's products when the page number advances and stores
 * the next-page URL, search texts and facets. clearProducts resets the page to 0, so the next
 * response with a page of 1 or more is appended to a fresh list.
 */
package com.quarator.android.target.activity.productscanner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.data.repo.PlpRepository
import com.quarator.android.target.domain.Facet
import com.quarator.android.target.domain.PLPProduct
import com.quarator.android.target.domain.PLPResponse
import com.quarator.android.target.domain.SortData
import com.quarator.android.target.domain.SubCategoryDetail
import com.quarator.android.target.repository.Resource
import timber.log.Timber

class ProductListViewModel(private val app: Application) : AndroidViewModel(app) {

    private val productRepository = PlpRepository(app)

    /**
     * Set to an ArrayList at creation and by clearProducts, which lets appendProducts cast the
     * value to a MutableList and add to it.
     */
    private val products = MutableLiveData<List<PLPProduct>>()

    private var categoryCode: String? = null
    private var keyword: String? = null
    private var subCategory: SubCategoryDetail? = null
    private var brandName: String? = null

    private var plpResponse: PLPResponse? = null

    private var nextUrl: String? = null
    private var searchText: String? = null
    private var currentPage: Int = 0
    private var correctedSearchText: String? = null
    private var productsAppended = false

    init {
        products.value = ArrayList()
        MutableLiveData<String?>()
    }

    /**
     * The flag is set even when the list is null, so a page with no products still counts as
     * appended.
     */
    private fun appendProducts(list: List<PLPProduct>?) {
        productsAppended = true
        if (list == null) {
            return
        }
        val products = products.value as MutableList<PLPProduct>?
        products?.addAll(list)
        // The same list instance is set again so LiveData notifies observers of the in-place
        // additions.
        this.products.value = products
    }

    private fun setNextUrl(nextUrl: String?) {
        Timber.e("Setting nextUrl = $nextUrl")
        this.nextUrl = nextUrl
    }

    /**
     * The page goes back to 0 so that onResponseReceived treats the next response as a new page.
     */
    fun clearProducts() {
        products.value = ArrayList()
        Timber.d("Product cleared")
        Timber.d("Product size after clearing - " + products.value!!.size)
        currentPage = 0
    }

    fun getSortDataList(): List<SortData>? {
        return plpResponse?.data?.sortDataList
    }

    fun getProducts(): MutableLiveData<List<PLPProduct>> {
        return products
    }

    fun getCorrectedSearchText(): String? {
        return correctedSearchText
    }

    val categoryFacet: Facet?
        get() {
            val data = plpResponse?.data ?: return null
            val facetList = data.facetList ?: return null
            return facetList.firstOrNull { it.id == "category" }
        }

    val filteredFacets: List<Facet>?
        get() {
            val data = plpResponse?.data ?: return null
            // The facets are copied first, so removing the category facet leaves the stored
            // response's list untouched.
            val mutableList = data.facetList?.toMutableList()
            mutableList?.removeAll { it.id == "category" }
            return mutableList
        }

    fun getResetUrl(): String? {
        return plpResponse?.data?.commonData?.resetUrl
    }

    fun getNextPage(): Int {
        return currentPage + 1
    }

    fun getSearchText(): String? {
        return searchText
    }

    fun isProductsAppended() = productsAppended

    fun getProductsResult(): MutableLiveData<Resource<PLPResponse>> {
        return productRepository.getPlpResponses()
    }

    fun reloadProducts() {
        clearProducts()
        // Throws if no response has been received yet or if the response carries no reset URL.
        val url = getResetUrl()!!
        fetchProducts(url)
    }

    fun fetchProducts(queryUrl: String) {
        productsAppended = false
        // nextUrl is cleared so loadNextPage does nothing until the new response supplies one.
        nextUrl = null
        clearProducts()
        productRepository.fetchUrl(queryUrl)
    }

    fun loadPageForFilters() {
        clearProducts()
        // Brand takes precedence, then category code, then keyword, then subcategory. With none of
        // them set, the list is only cleared.
        if (brandName != null) {
            productRepository.filterByBrand(brandName!!)
        } else if (categoryCode != null) {
            productRepository.filterByCategory(categoryCode!!)
        } else if (keyword != null) {
            productRepository.search(keyword!!)
        } else if (subCategory != null) {
            productRepository.fetchUrl(subCategory!!.urlSuffix)
        }
    }

    fun loadNextPage() {
        // A null nextUrl, as after the last page or before any response, makes this a no-op.
        if (nextUrl != null) {
            productRepository.fetchUrl(nextUrl!!)
        }
    }

    fun sortProductsBy(index: Int) {
        productsAppended = false
        nextUrl = null
        clearProducts()
        // The index refers to the server-supplied sort list. It throws if no response has arrived
        // or if the index is out of range.
        val sortDataList = getSortDataList()!!
        val sortData = sortDataList.get(index)
        productRepository.fetchUrl(sortData.queryUrl)
    }

    fun setBrandName(value: String?) {
        brandName = value
    }

    fun onResponseReceived(response: PLPResponse?) {
        plpResponse = response
        val previousPage = currentPage
        val entryPage = response?.data?.commonData?.currentPage ?: 0

        // Example: after clearProducts currentPage is 0, so a response for page 1 is appended and
        // currentPage becomes 1. A second response for page 1 is not appended. A null response
        // gives entryPage 0, appends nothing and resets the fields to null and 0.
        if (previousPage < entryPage) {
            appendProducts(response?.products())
        }

        setNextUrl(response?.data?.commonData?.nextPageUrl)
        val commonData = response?.data?.commonData
        // currentPage is updated only after the comparison above, so the next response is measured
        // against this page.
        currentPage = commonData?.currentPage ?: 0
        correctedSearchText = commonData?.correctedSearchText
        searchText = commonData?.searchText
    }

    fun setKeyword(value: String?) {
        keyword = value
    }

    fun setCategoryCode(code: String) {
        categoryCode = code
    }

    fun setSubCategory(value: SubCategoryDetail?) {
        subCategory = value
    }
}

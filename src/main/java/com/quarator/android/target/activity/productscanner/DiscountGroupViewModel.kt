/*
 * Loads discount groups from DiscountRepository and keeps one selected group whose product list is
 * re-sorted by the stored sort option each time it is read. loadDiscountGroups fetches on the
 * first call, and on later calls only when caching is off; otherwise it returns the same LiveData.
 * setSortOption only records the option. The sort is applied on the next getSelectedCategory call,
 * which replaces the group's products with a sorted copy.
 */
package com.quarator.android.target.activity.productscanner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.R
import com.quarator.android.target.data.repo.DiscountRepository
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.repository.Resource
import java.util.Locale

open class DiscountGroupViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Each comparator casts both arguments to ProductViewData. The descending ones pass the second
     * argument first: with relevance 5 and 3, compareValues(3, 5) is negative, so 5 sorts ahead of
     * 3.
     */
    class RelevanceDescendingComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((anotherThing as ProductViewData).relevance, (aThing as ProductViewData).relevance)
        }
    }

    class PriceAscendingComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((aThing as ProductViewData).displayPriceDouble(), (anotherThing as ProductViewData).displayPriceDouble())
        }
    }

    class PriceDescendingComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((anotherThing as ProductViewData).displayPriceDouble(), (aThing as ProductViewData).displayPriceDouble())
        }
    }

    class TotalInterestDescendingComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((anotherThing as ProductViewData).totalInterest, (aThing as ProductViewData).totalInterest)
        }
    }

    class DiscountDescendingComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((anotherThing as ProductViewData).discount, (aThing as ProductViewData).discount)
        }
    }

    /**
     * Brands sort in ascending natural order of the brand value.
     */
    class BrandComparator<T> : Comparator<T> {
        override fun compare(aThing: T, anotherThing: T): Int {
            return compareValues((aThing as ProductViewData).brand, (anotherThing as ProductViewData).brand)
        }
    }

    private val discountRepository = DiscountRepository(app)

    /**
     * When false, every loadDiscountGroups call asks the repository again instead of reusing the
     * stored LiveData.
     */
    private var cacheEnabled = true

    /**
     * Defaults to the "best" option, which maps to relevance-descending in applySort.
     */
    private var sortOption = app.getString(R.string.sort_best)

    private var firstLoad = true

    /**
     * Starts as an empty LiveData with no value, so findGroupByCategory returns null until a load
     * has produced data.
     */
    private var discountGroups: LiveData<Resource<List<DiscountGroup>>> = MutableLiveData()

    private var selectedCategory: DiscountGroup? = null

    fun findGroupByCategory(categoryName: String): DiscountGroup? {
        // Returns null both before any load and when the resource holds no data.
        val data = discountGroups.value?.data ?: return null
        // Matching ignores case under the default locale, and the first matching group wins when
        // names repeat.
        return data.firstOrNull { it.category.lowercase(Locale.getDefault()) == categoryName.lowercase(Locale.getDefault()) }
    }

    fun loadDiscountGroups(): LiveData<Resource<List<DiscountGroup>>> {
        // The field is reassigned rather than updated, so observers attached to an earlier
        // LiveData do not receive a reload.
        if (firstLoad || !cacheEnabled) {
            discountGroups = discountRepository.getDiscountGroups()
        }
        firstLoad = false
        return discountGroups
    }

    fun getSortOption(): String {
        return sortOption
    }

    fun getSelectedCategory(): DiscountGroup? {
        // Sorting on read is what makes a prior setSortOption take effect; with no selection,
        // nothing is sorted.
        if (selectedCategory != null) {
            applySort(sortOption)
        }
        return selectedCategory
    }

    fun setCacheEnabled(state: Boolean) {
        cacheEnabled = state
    }

    fun setSelectedCategory(discountGroup: DiscountGroup) {
        selectedCategory = discountGroup
    }

    fun setSortOption(option: String) {
        sortOption = option
    }

    /**
     * The option is matched against localized string resources. An unmatched option still updates
     * sortOption but returns without reordering.
     */
    private fun applySort(option: String) {
        sortOption = option
        val comparator = when (option) {
            app.getString(R.string.sort_best) -> RelevanceDescendingComparator<ProductViewData>()
            app.getString(R.string.sort_price_asc) -> PriceAscendingComparator<ProductViewData>()
            app.getString(R.string.sort_price_desc) -> PriceDescendingComparator<ProductViewData>()
            app.getString(R.string.sort_discount_desc) -> DiscountDescendingComparator<ProductViewData>()
            app.getString(R.string.sort_total_interest_desc) -> TotalInterestDescendingComparator<ProductViewData>()
            app.getString(R.string.sort_brand) -> BrandComparator<ProductViewData>()
            else -> return
        }
        // sortedWith is stable, so products with equal keys keep their previous relative order.
        // The new list is assigned into the shared DiscountGroup object, so anyone holding that
        // group sees the new order.
        selectedCategory!!.products = selectedCategory!!.products.sortedWith(comparator)
    }
}

/*
 * Moshi-parsed bundle of common data, facets and sort data; products come from the productDataList
 * key and may be null.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
    val commonData: CommonData,
    val facetList: List<Facet>,
    @Json(name= "productDataList") val productList: List<PLPProduct>?,
    val sortDataList: List<SortData>
)

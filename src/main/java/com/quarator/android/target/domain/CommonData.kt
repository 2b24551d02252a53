/*
 * Paging and search state of a result page: page number, next page URL and corrected search text.
 */
package com.quarator.android.target.domain

data class CommonData(
    val resetUrl: String? = null,
    val currentPage: Int? = null,
    val nextPageUrl: String? = null,
    val correctedSearchText: String? = null,
    val searchText: String? = null
)

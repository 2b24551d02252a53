package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

/**
 * Only the two lists may be null or absent; every other field is required, so JSON missing one
 * fails to parse.
 */
@JsonClass(generateAdapter = true)
data class Facet(
    val expand: Boolean,
    val facetList: List<Facet>?,
    val facetOptionList: List<FacetOption>?,
    val id: String,
    val isolated: Boolean,
    val multiSelect: Boolean,
    val name: String,
    val seoFollowEnabled: Boolean
) {
    // True if an own option or an option of a direct child facet is selected
    fun hasSelected(): Boolean =
        (facetOptionList?.any { it.selected } ?: false)
            || (facetList?.any { facet -> facet.facetOptionList?.any { it.selected } ?: false } ?: false)
}

package com.quarator.android.target.views

/**
 * Events of the filter sheet's facet sections.
 */
interface FacetListener {
    /** An option was tapped; queryUrl is the option's filter query. */
    fun onQueryApplied(queryUrl: String)

    /** The section with this title was tapped; the other sections collapse. */
    fun clearOtherSections(sectionName: String)
}

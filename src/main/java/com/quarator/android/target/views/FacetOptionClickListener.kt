package com.quarator.android.target.views

import android.view.View
import com.quarator.android.target.domain.FacetOption

/**
 * Click listener for facet option checkboxes.
 * Passes the option's query URL to the FacetListener.
 */
internal class FacetOptionClickListener(
    private val option: FacetOption,
    private val facetView: FacetView,
    private val listener: FacetListener
) : View.OnClickListener {
    /**
     * The CheckBox toggles its own checked state. Only the option's query URL is reported, not the
     * new state.
     */
    override fun onClick(view: View) {
        listener.onQueryApplied(option.queryUrl)
    }
}

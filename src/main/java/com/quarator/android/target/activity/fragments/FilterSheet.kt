/*
 * Bottom sheet that builds one FacetView per facet, acts as the FacetListener for all of them, and
 * forwards either the chosen query URL or a reset to its FilterListener before dismissing.
 * filterFacets and listener must be set before the view is created. A caller can show the scrim
 * and progress bar with showLoading and then pass new facets to refreshFilters. populateFilters
 * hides the loading views again and rebuilds the rows.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quarator.android.target.R
import com.quarator.android.target.domain.Facet
import com.quarator.android.target.views.FacetListener
import com.quarator.android.target.views.FacetView

class FilterSheet: BottomSheetDialogFragment(), FacetListener {

    lateinit var filterFacets: List<Facet>
    lateinit var listener: FilterListener

    interface FilterListener {
        fun onFiltersReset()
        fun onQuerySelected(query: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_plp_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleTextView = requireView().findViewById<TextView>(R.id.txt_bottom_sheet_plp_title)
        titleTextView.text = "Filter"

        val clearTextView = requireView().findViewById<Button>(R.id.btn_bottom_sheet_plp_options_clear)
        // This layout is shared with FacetOptionSheet, and only this sheet makes the clear button
        // visible.
        clearTextView.visibility = View.VISIBLE
        clearTextView.text = "Reset"
        clearTextView.setOnClickListener {
            listener.onFiltersReset()
            dismiss()
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container)
        // Empties the container so populateFilters starts from no rows.
        layout?.removeAllViews()

        populateFilters(filterFacets)
    }

    private fun populateFilters(facetList: List<Facet>?) {
        hideLoading()

        // A null list adds nothing and, unlike FacetOptionSheet, does not dismiss the sheet.
        facetList?.forEach {
            var facetView: FacetView?

            if(it.facetList != null) {
                facetView = FacetView(requireContext())
                facetView.bindParentFacet(it, this)
            } else {
                facetView = FacetView(requireContext())
                facetView.bindFacet(it, this)
            }

            val container = requireView().findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container)
            container?.addView(facetView)
        }
    }

    /**
     * FacetView calls this with a finished query URL; the sheet forwards it and then closes.
     */
    override fun onQueryApplied(queryUrl: String) {
        listener.onQuerySelected(queryUrl)
        dismiss()
    }

    override fun clearOtherSections(sectionName: String) {
        val container = requireView().findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container)
        val containerCount = container.childCount

        // Keeps only the named section open. With FacetViews titled A, B and C and sectionName
        // "B", A and C collapse, and children that are not FacetViews are skipped.
        if(containerCount > 0) {
            for(i in 0 until containerCount) {
                val view = requireView().findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container).getChildAt(i)
                if(view is FacetView) {
                    if(view.facetTitle != sectionName) {
                        view.collapse()
                    }
                }
            }
        }
    }

    fun refreshFilters(result: List<Facet>?) {
        // When the sheet has no view, for example before it is shown or after its view is
        // destroyed, the new facets are dropped.
        val layout = view?.findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container)
        if (layout != null) {
            layout.removeAllViews()
            populateFilters(result)
        }
    }

    /**
     * The nullable view lookups make this a no-op when the sheet has no view.
     */
    fun showLoading() {
        val coverLayout = view?.findViewById<View>(R.id.scrim_bottom_sheet_plp)
        coverLayout?.visibility = View.VISIBLE

        val loader = view?.findViewById<ProgressBar>(R.id.progress_bar_bottom_sheet_plp_options)
        loader?.visibility = View.VISIBLE
    }

    /**
     * Uses requireView, so it may run only while the view exists; its two callers, onViewCreated
     * and refreshFilters after its null check, both meet that.
     */
    private fun hideLoading() {
        val coverLayout = requireView().findViewById<View>(R.id.scrim_bottom_sheet_plp)
        coverLayout?.visibility = View.GONE

        val loader = requireView().findViewById<ProgressBar>(R.id.progress_bar_bottom_sheet_plp_options)
        loader?.visibility = View.GONE
    }
}

/*
 * Bottom sheet that lists one facet's options as tappable text rows and reports the tapped option
 * to its listener. The caller must set category and listener before the view is created:
 * onViewCreated reads category at once, and taps call listener, so unset lateinit fields throw.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quarator.android.target.R
import com.quarator.android.target.domain.Facet
import com.quarator.android.target.domain.FacetOption

class FacetOptionSheet: BottomSheetDialogFragment() {
    lateinit var category: Facet
    lateinit var listener: FacetOptionListener

    interface FacetOptionListener {
        fun onOptionSelected(facetOption: FacetOption)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_plp_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleTextView = requireView().findViewById<TextView>(R.id.txt_bottom_sheet_plp_title)
        titleTextView.text = "Shop by"

        populateOptions(category.facetOptionList)
    }

    private fun hideProgressBar() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar_bottom_sheet_plp_options)
        progressBar.visibility = View.GONE
    }

    /**
     * Hides the progress bar first and then adds one row per option.
     */
    private fun populateOptions(optionList: List<FacetOption>?) {
        hideProgressBar()

        // without options there is nothing to choose, so the sheet closes
        optionList?.forEach {
            val optionView = TextView(context, null, 0, R.style.Widget_App_TextView_Option_Sheet)
            optionView.text = it.name
            // A tap does not dismiss the sheet; closing it is left to the listener.
            optionView.setOnClickListener { _ ->
                listener.onOptionSelected(it)
            }
            val container = requireView().findViewById<LinearLayout>(R.id.bottom_sheet_plp_options_container)
            container?.addView(optionView)
        } ?: dismiss()
    }
}

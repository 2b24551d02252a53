/*
 * Shows a bottom sheet with six sort options and bolds the option whose localized label matches
 * the string given to the constructor. When the user taps an option, its tag is passed to the
 * listener and the sheet closes. The constructor stores the preselected value. onCreateView then
 * binds the six TextViews, highlights one of them and attaches a SortOptionClickListener to each.
 */
package com.quarator.android.target.activity.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quarator.android.target.R

class SortBottomSheet2(val listener: SortListener? = null, selectedParam: String = "") : BottomSheetDialogFragment() {

    interface SortListener {
        fun onSortSelected(sort: String)
    }

    /**
     * The value reported is the view's tag, not its visible text, so the layout's tags decide what
     * onSortSelected receives; with a null listener the tap only dismisses the sheet.
     */
    private class SortOptionClickListener(private val optionView: TextView, val host : SortBottomSheet2) : View.OnClickListener {
        override fun onClick(view: View) {
            host.listener?.onSortSelected(optionView.tag.toString())
            host.dismiss()
        }
    }

    private lateinit var best: TextView
    private lateinit var brand: TextView
    private lateinit var popular: TextView
    private lateinit var priceAsc: TextView
    private lateinit var priceDesc: TextView
    private lateinit var savings: TextView
    private lateinit var sortOptions: ArrayList<TextView>

    private val selectedSort: String

    init {
        this.selectedSort = selectedParam
}

    /**
     * Must run after the views are bound in onCreateView, since reading an unset lateinit field
     * throws; the first matching resource string wins.
     */
    private fun highlightSelectedOption(sort: String) {
        val textView: TextView?
        textView = if (sort == requireContext().getString(R.string.sort_item_best)) {
            best
        } else if (sort == requireContext().getString(R.string.sort_po_lowest)) {
            priceAsc
        } else if (sort == requireContext().getString(R.string.sort_po_highest)) {
            priceDesc
        } else if (sort == requireContext().getString(R.string.sort_high_savings)) {
            savings
        } else if (sort == requireContext().getString(R.string.sort_popularity)) {
            popular
        } else if (sort == requireContext().getString(R.string.promotion_brands)) {
            brand
        } else {
            // An unmatched value, such as the empty default, leaves every option in its normal
            // weight.
            null
        }

        // Keeps the option's current typeface family and only adds bold.
        textView?.setTypeface(textView.getTypeface(), Typeface.BOLD)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_sorted_products, container, false)
        // A sheet that the fragment manager rebuilds has no listener and closes.
        if (listener == null) dismiss()

        best = view.findViewById(R.id.bottom_sheet_sorted_by_best)
        priceAsc = view.findViewById(R.id.bottom_sheet_price_low_to_high)
        priceDesc = view.findViewById(R.id.bottom_sheet_price_high_to_low)
        savings = view.findViewById(R.id.bottom_sheet_sorted_by_savings)
        popular = view.findViewById(R.id.bottom_sheet_sorted_by_popularity)
        brand = view.findViewById(R.id.bottom_sheet_sorted_brand)

        // This list is only used below to attach one click listener per option.
        sortOptions = arrayListOf(best, priceAsc, priceDesc, savings, popular, brand)

        highlightSelectedOption(selectedSort)

        for (tv in sortOptions) {
            tv.setOnClickListener(SortOptionClickListener(tv, this))
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

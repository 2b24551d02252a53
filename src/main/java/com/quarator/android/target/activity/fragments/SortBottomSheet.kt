/*
 * Shows sort options in a bottom sheet. The caller must set listener and sortDataOptions before
 * the view is created. The selected option is shown in one style without a click handler. Every
 * other option reports its index to the listener and then closes the sheet.
 */
package com.quarator.android.target.activity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quarator.android.target.R
import com.quarator.android.target.domain.SortData

class SortBottomSheet : BottomSheetDialogFragment() {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Both are lateinit, so showing the sheet before assigning them throws when onViewCreated
     * reads them.
     */
    lateinit var listener: SortListener
    lateinit var sortDataOptions: List<SortData>

    interface SortListener {
        // index is the option's position in sortDataOptions.
        fun onSortSelected(index: Int)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.txt_bottom_sheet_plp_title) as TextView?)?.text = "Sort by"

        // Rows are added in list order, so a row's position matches the index it reports.
        sortDataOptions.forEachIndexed { index, sortData ->
            if (sortData.selected) {
                val item = TextView(context, null, 0, 2131952380)
                item.text = sortData.name
                (findCachedView(R.id.bottom_sheet_plp_options_container) as LinearLayout?)?.let {
                    it.addView(item)
                }

            } else {
                val item = TextView(context, null, 0, 2131952379)
                item.text = sortData.name
                // The listener runs before dismiss, while the sheet is still attached.
                item.setOnClickListener { listener.onSortSelected(index)
                    dismiss()
                }
                (findCachedView(R.id.bottom_sheet_plp_options_container) as LinearLayout?)?.let {
                    it.addView(item)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131558447, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Same lazy lookup as the fragments: misses are searched in the current view and stored, and a
     * missing view returns null without caching.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = this.view
                ?.findViewById(id)
                ?: return null
            viewCache!![id] = view
        }
        return view
    }
}

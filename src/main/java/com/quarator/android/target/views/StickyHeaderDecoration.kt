package com.quarator.android.target.views

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration that reserves room for [headerView] and draws it above the first adapter item.
 */
class StickyHeaderDecoration(private val headerView: View) : RecyclerView.ItemDecoration() {


    /**
     * Items whose adapter position is below the count reported by the layout manager get a top
     * offset of the header's measured height; all other items get no offset.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Compared with each child's adapter position to decide which items reserve header space.
        val columnCount = parent.layoutManager!!
                .getColumnCountForAccessibility(parent.Recycler(), state)

        if (parent.getChildAdapterPosition(view) < columnCount) {
            // Measured with AT_MOST parent bounds so the header never exceeds the RecyclerView.
            // The drawing pass reads the measuredHeight set here.
            headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.measuredWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(parent.measuredHeight, View.MeasureSpec.AT_MOST))

            outRect.set(0, headerView.measuredHeight, 0, 0)
        } else outRect.setEmpty()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        headerView.layout(parent.left, 0, parent.right, headerView.measuredHeight)
        for (index in 0 until parent.childCount) {
            val view = parent.getChildAt(index)

            if (parent.getChildAdapterPosition(view) == 0) {
                c.save()
                // Places the header directly above the first item. For example, an item top of 120
                // and a header height of 80 draw the header at y = 40.
                c.translate(0f, view.top.minus(headerView.measuredHeight).toFloat())
                headerView.draw(c)
                c.restore()
                // Only one child can have adapter position 0.
                break
            }
        }
    }

}

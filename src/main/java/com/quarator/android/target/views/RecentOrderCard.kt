/*
 * A CardView that summarises the latest order: its number, placed date and total, then either one
 * row per consignment with an optional track button, or a single status line when there are no
 * consignments. The init block inflates the layout into the card and styles it. bindOrder fills
 * the views from a RecentOrderResponse and sends clicks to the AccountMenuNavigator, using
 * addConsignmentRow for each row. Margins are set in onAttachedToWindow because layoutParams are
 * read there, after the card has been added to a parent.
 */
package com.quarator.android.target.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.quarator.android.target.R
import com.quarator.android.target.domain.RecentOrderResponse
import com.quarator.android.target.views.account.AccountMenuNavigator
import common.ui.android.util.DensityUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecentOrderCard(context: Context) : CardView(context) {

    init {
        // attachToRoot is true, so the layout's views become children of the card itself, which is
        // why bindOrder can look them up with the card's own findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_recent_order, this, true)
        preventCornerOverlap = false
        useCompatPadding = false
        cardElevation = DensityUtils.dpToPx(context, 4f).toFloat()
        radius = DensityUtils.dpToPx(context, 10f).toFloat()

        setCardBackgroundColor(context.resources.getColor(R.color.default_background, null))
    }

    private fun addConsignmentRow(layout: LinearLayout, title: String, statusText: String, clickListener: OnClickListener?) {
        // The row is inflated without a parent and stays detached until addView at the end; the
        // cast expects layout_consignment_row to have a LinearLayout root.
        val row = FrameLayout.inflate(context, R.layout.layout_consignment_row, null) as LinearLayout
        (row.findViewById<View>(R.id.consInfo1) as TextView).text = title
        (row.findViewById<View>(R.id.consInfo2) as TextView).text = statusText

        val button = row.findViewById<View>(R.id.button) as Button
        // bindOrder passes a listener only for consignments that have tracking details, so the
        // other rows get no track button.
        if (clickListener != null) {
            button.visibility = View.VISIBLE
            button.text = context.getString(R.string.order_status_card_track_button)
            button.setOnClickListener(clickListener)
        } else {
            button.visibility = View.GONE
        }

        layout.addView(row)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val params = layoutParams as MarginLayoutParams
        val margin = DensityUtils.dpToPx(context, 8f)
        params.setMargins(margin, margin, margin, 0)
    }

    /**
     * A null order code hides the whole container and leaves the card's fields and click listener
     * as they were; any other code shows the container and rebinds everything.
     */
    fun bindOrder(presenter: AccountMenuNavigator, container: View, recentOrder: RecentOrderResponse) {
        val orderCode = recentOrder.code
        if (orderCode != null) {
            container.visibility = View.VISIBLE
            findViewById<TextView>(R.id.orderNumber).text = listOf("Your latest order:", orderCode).joinToString(" ")
            // placed is read as epoch milliseconds and formatted as weekday plus day/month/year in
            // the default locale; a missing date becomes a single space.
            val placedDate = recentOrder.placed?.let {
                SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault()).format(Date(it.toLong()))
            } ?: " "
            findViewById<TextView>(R.id.orderPlacedOn).text =
                listOf("Placed", placedDate, "for", recentOrder.total?.formattedValue).joinToString(" ")

            // If there are consignments but deliveryMode is null, nothing in this branch runs, so
            // the consignment list keeps its earlier visibility and rows.
            if (!recentOrder.consignments.isNullOrEmpty()) {
                recentOrder.deliveryMode?.let {
                    val statusDescription = when (it) {
                        "Home Delivery" -> "Shipment"
                        "Click + Collect" -> "Collection"
                        else -> "Consignment"
                    }
                    findViewById<LinearLayout>(R.id.orderConsignments)?.visibility = View.VISIBLE
                    // Rows from an earlier bind are cleared so that rebinding does not append
                    // duplicates.
                    findViewById<LinearLayout>(R.id.orderConsignments)?.removeAllViews()

                    recentOrder.consignments?.forEach { cons ->
                        val detail = cons.trackingDetails?.firstOrNull()
                        // The title is the label plus a 1-based position, e.g. the second of three
                        // Home Delivery consignments reads "Shipment 2 of 3".
                        addConsignmentRow(
                                findViewById(R.id.orderConsignments),
                                listOf(statusDescription, recentOrder.consignments!!.indexOf(cons) + 1, "of", recentOrder.consignments!!.size).joinToString(
                                        " "),
                                cons.statusDisplay ?: " ",
                                if (detail != null) View.OnClickListener {
                                    // Only the first tracking detail of a consignment is passed on
                                    // for tracking.
                                    presenter.trackShipment(orderCode, cons.code, cons.statusDisplay, detail.trackingUrl, detail.trackingId)
                                }
                                else null
                        )
                    }
                }
            } else {
                if (recentOrder.uiDisplayStatus != null) {
                    findViewById<TextView>(R.id.orderStatus)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.orderStatus).text = recentOrder.uiDisplayStatus
                } else {
                    findViewById<TextView>(R.id.orderStatus)?.visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.orderConsignments)?.visibility = View.GONE
            }

            // A tap anywhere on the card outside the track buttons opens the order status for this
            // order code.
            setOnClickListener { presenter.openOrderStatus(orderCode, recentOrder.uiDisplayStatus) }
        } else {
            container.visibility = View.GONE
        }
    }
}

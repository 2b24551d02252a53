/*
 * Shows a list of notifications in a RecyclerView, one NotificationItemView per row.
 * updateNotifications diffs the incoming list against the current one and dispatches fine-grained
 * changes, or resets to empty. Row taps come back through the NotificationItemView listener
 * methods and are forwarded to the NotificationListener.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.views.NotificationItemView

class NotificationsAdapter(private val context: Context,
                           lifecycleOwner: LifecycleOwner,
                           private val listener: NotificationListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), NotificationItemView.NotificationListener {

    /**
     * Owned by the adapter: updateNotifications copies incoming entries into it instead of keeping
     * the caller's list.
     */
    private var notifications = mutableListOf<Notification>()

    interface NotificationListener {
        fun onNotificationOpen(notification: Notification)
        fun onNotificationOptions(notification: Notification)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val notificationView =
            NotificationItemView(
                context
            )

        notificationView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return NotificationViewHolder(
            notificationView
        )
    }

    fun clearNotifications() {
        notifications = mutableListOf()
        notifyDataSetChanged()
    }

    fun updateNotifications(newNotifications: List<Notification>) {

        //1.if new list is empty, clear the list of old notifications.
        if (newNotifications.isEmpty()) {
            clearNotifications()
        } else {
            // The diff must run before the clear below, because the callback reads this same list
            // object as its old list; clearing first would compare against an empty list. For
            // example, old ids 1,2,3 against new ids 2,3,4 yields one removal and one insertion
            // rather than a full rebind.
            val diffResult = DiffUtil.calculateDiff(NotificationDiffCallback(notifications, newNotifications))
            notifications.clear()
            notifications.addAll(newNotifications)
            // Dispatched only after the list holds the new entries, so rows that are rebound read
            // the new data.
            diffResult.dispatchUpdatesTo(this)
        }
        timber.log.Timber.e("Adapter List size is ${notifications.size}")
    }

    override fun onNotificationClick(notification: Notification) {
        listener.onNotificationOpen(notification)
    }

    override fun onNotificationOptionsClick(notification: Notification) {
        listener.onNotificationOptions(notification)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NotificationViewHolder).getNotificationView().setNotification(notifications[position], this)
    }

    inner class NotificationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val view = itemView as NotificationItemView

        fun getNotificationView(): NotificationItemView {
            return view
        }
    }
}

/*
 * Shows one notification row with its name, a read or unread look, and an expiry label.
 * setNotification clears the name and expiry text, wires the row tap and the options tap to the
 * listener, then calls renderNotification to fill the views. The expiry label comes from parsing
 * endTime and clearing the time-of-day fields on it and on the current date. The whole-day gap
 * between them then picks a day and month, a day count, tomorrow, today, or a fallback message.
 * Views are looked up by id on every call and are not cached.
 */
package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quarator.android.target.R
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.support.StringResources
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class NotificationItemView(context: Context) : LinearLayout(context) {

    /**
     * Indexed by Calendar.MONTH, which counts from zero, so 0 gives January.
     */
    private val monthNames: Array<String> = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

    init {
        LayoutInflater.from(context).inflate(R.layout.item_notification, this, true)
    }


    interface NotificationListener {
        fun onNotificationClick(notification: Notification)
        fun onNotificationOptionsClick(notification: Notification)
    }
    /**
     * Unsets the hour, minute, second and millisecond fields and returns the same calendar for
     * chaining. Both calendars in renderNotification go through this before they are compared.
     */
    fun Calendar.clearTimings(): Calendar {
        clear(Calendar.AM_PM);
        clear(Calendar.HOUR);
        clear(Calendar.HOUR_OF_DAY);
        clear(Calendar.MINUTE);
        clear(Calendar.SECOND);
        clear(Calendar.MILLISECOND);
        return this
    }

    /**
     * toDays truncates toward zero, so a 36-hour gap counts as 1 day.
     */
    private fun daysBetween(calendar1: Calendar, calendar2: Calendar ): Int {
        // Negative when calendar2 is earlier, so a date 3 days past gives -3.
        return TimeUnit.MILLISECONDS.toDays(calendar2.timeInMillis - calendar1.timeInMillis).toInt()
    }

    /**
     * renderNotification overwrites both texts, so these blanks only show if rendering throws
     * partway, for example when endTime cannot be parsed.
     */
    private fun resetViews() {
        findViewById<TextView>(R.id.notification_name).text = ""

        val expiry = findViewById<TextView>(R.id.notification_expiry)
        expiry.text = ""
    }

    private fun renderNotification(notification: Notification) {
        findViewById<TextView>(R.id.notification_name).text = Html.fromHtml(notification.name)

        // Each branch sets both the indicator visibility and the background, so the row looks
        // right whatever state it showed before.
        if (notification.read){
            findViewById<View>(R.id.notification_indicator).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.notification_layout).setBackgroundColor(context.resources.getColor(R.color.colorSurface, null))
        } else {
            findViewById<View>(R.id.notification_indicator).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.notification_layout).setBackgroundColor(context.resources.getColor(R.color.colorSelected, null))
        }

        var dateCopy : String? = null
        if (notification.endTime != null) {
            // Z matches a numeric offset such as +0000. parse throws ParseException on text that
            // does not fit the pattern.
            val date = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(notification.endTime)
            val expiresDate: Calendar = Calendar.getInstance()
            expiresDate.time = date
            expiresDate.clearTimings()

            val today: Calendar = Calendar.getInstance()
            today.clearTimings()

            val dayDifference: Int = daysBetween(today, expiresDate)

            // Worked cases: a gap above 5 shows the day of month and month name, 3 gives "Expires
            // in 3 Days", 1 gives "Expires Tomorrow", 0 gives "Expires Today", and any negative
            // gap falls to the stored message. The middle branch calls daysBetween again and gets
            // the same value.
            dateCopy = if (dayDifference > 5) {
                "Expires ${expiresDate.get(Calendar.DAY_OF_MONTH)} ${monthNames[expiresDate.get(Calendar.MONTH)]}"
            } else if (dayDifference > 1){
                "Expires in ${daysBetween(today, expiresDate)} Days"
            } else if (dayDifference == 1){
                "Expires Tomorrow"
            } else if (dayDifference == 0){
                "Expires Today"
            } else {
                StringResources.getMessage("MessageCenterNoDateMessage")
            }

            // Only the last branch can leave null here, since the others build strings. A null
            // leads to a second lookup of the same key.
            if (dateCopy == null) {
                dateCopy = StringResources.getMessage("MessageCenterNoDateMessage")
            }
        } else {
            dateCopy = StringResources.getMessage("MessageCenterNoDateMessage")
        }

        findViewById<TextView>(R.id.notification_expiry).apply {
            text = dateCopy
        }
    }

    fun setNotification(notification: Notification, listener: NotificationListener?) {
        resetViews()

        setOnClickListener {
            listener?.onNotificationClick(notification)
        }

        // The ?. lets a layout without the options view pass, and then no options listener is set.
        findViewById<ImageView>(R.id.options)?.setOnClickListener {
            listener?.onNotificationOptionsClick(notification)
        }

        renderNotification(notification)
    }
}

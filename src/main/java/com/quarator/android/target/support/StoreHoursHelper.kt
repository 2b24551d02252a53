/*
 * Turns a store's published hours into a seven-day list and a one-line opening status for a given
 * instant. Both paths flatten the store's hour blocks into one ordered list and treat the first
 * day not marked past as today. Click & Collect only stores show fixed 9:00 AM - 5:00 PM hours and
 * get their status from a fixed 9-to-5 window. Times are compared in the store's own zone, chosen
 * from its address region.
 */
package com.quarator.android.target.support

import android.content.Context
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.DaysItem
import com.quarator.android.target.domain.StoreDetails
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Instant
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.koin.core.KoinComponent
import org.koin.core.inject

class StoreHoursHelper {

    companion object : KoinComponent
    {
        private val preferencesLazy: Lazy<AppPreferences> = inject()

        private val preferences: AppPreferences
            get() = preferencesLazy.value

        private fun getCollectStatus(now: Instant, storeDetails: StoreDetails): String {

            val status: String
            val collectStatus = "Click & Collect only"
            val closedStatus = "Closed"

            val tz = getTimeZone(storeDetails)
            val dt = now.toDateTime(tz)
            // The window sits on the current date in the store's zone. Both bounds are strict, so
            // exactly 9:00 or 17:00 yields Closed.
            var openTime: DateTime = dt.withTime(LocalTime().withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0))
            var closeTime: DateTime = dt.withTime(LocalTime().withHourOfDay(17).withMinuteOfHour(0).withSecondOfMinute(0))

            if (openTime < now && closeTime > now) {
                status = collectStatus
            }
            else {
                status = closedStatus
            }

            return status
        }

        private fun getTimeZone(storeDetails: StoreDetails) : DateTimeZone {
            val tz : DateTimeZone
            val region = storeDetails?.address?.region
            // A null or unrecognised region falls back to the Victorian zone.
            when (region) {
                "VIC" -> tz = DateTimeZone.forID("Australia/Victoria")
                "NSW" -> tz = DateTimeZone.forID("Australia/NSW")
                "SA"  -> tz = DateTimeZone.forID("Australia/South")
                "ACT" -> tz = DateTimeZone.forID("Australia/ACT")
                "QLD" -> tz = DateTimeZone.forID("Australia/Queensland")
                "TAS" -> tz = DateTimeZone.forID("Australia/Tasmania")
                "WA"  -> tz = DateTimeZone.forID("Australia/West")
                "NT"  -> tz = DateTimeZone.forID("Australia/North")
                else  -> tz = DateTimeZone.forID("Australia/Victoria")
            }
            return tz
        }

        private fun isCncOnly(context: Context, storeDetails: StoreDetails): Boolean {
            // True when the store id appears in the Click & Collect only id list loaded from
            // preferences.
            return preferences.loadResources().cncOnlyStoreIds.contains(storeDetails.storeId)
        }

        fun getWeekDays(context: Context, storeDetails: StoreDetails): List<DaysItem> {
            val allDays = mutableListOf<DaysItem>()
            var weekDays = mutableListOf<DaysItem>()

            storeDetails?.storeHours?.forEach {
                allDays.addAll(it!!.days!!)
            }

            // Today is the first day whose past flag is exactly false; a null flag does not count.
            var todayIndex = allDays.indexOf(allDays.firstOrNull { it.past == false })
            if (todayIndex != -1) {
                // Example: with 10 days and today at index 2, days 2 to 8 are shown. With 8 days,
                // 2 + 7 exceeds the size, so all 8 days, past ones included, are returned.
                weekDays = if (allDays.size >= todayIndex + 7) allDays.subList(todayIndex, todayIndex + 7) else allDays
            } else {
                weekDays = allDays
            }

            if (StoreHoursHelper.isCncOnly(context, storeDetails)) {
                // This maps the 7-day window and replaces every day's hours with the fixed collect
                // hours.
                weekDays = weekDays.map { DaysItem("9:00 AM - 5:00 PM", it.past, it.day) }.toMutableList()
            }

            return weekDays
        }

        fun getOpeningStatus(context: Context, storeDetails: StoreDetails, now: Instant): String {

            if (isCncOnly(context, storeDetails)) {
                return getCollectStatus(now, storeDetails)
            }

            val allDays = mutableListOf<DaysItem>()
            // The application context must implement TargetApplicationInterface or this cast
            // throws; it is used to report parsing errors.
            val app = context.applicationContext as TargetApplicationInterface
            storeDetails?.storeHours?.forEach {
                allDays.addAll(it!!.days!!)
            }
            val today = allDays.firstOrNull { it.past == false }
            val hours = today?.hours

            if (hours == "Closed") {
                return hours
            }
            val parsedHours = today?.hours?.split(" - ")

            // A missing today or hours string gives a null list, and text without exactly one " -
            // " separator gives the wrong count. Both cases report an error and return an empty
            // status.
            if (parsedHours.isNullOrEmpty() || parsedHours.size != 2) {
                app.onError(Exception("Cannot split opening and closing hours for store ${storeDetails?.storeId}"))
                return ""
            }

            val openingHour = parsedHours[0]
            val closingHour = parsedHours[1]
            // Hours must look like "9:00 AM"; the US locale fixes the AM/PM markers.
            val formatter = DateTimeFormat.forPattern("h:mm a").withLocale(Locale.US)

            var openingTime : LocalTime?
            try {
                openingTime = formatter.parseLocalTime(openingHour)
            } catch (e: IllegalArgumentException) {
                app.onError(Exception("Cannot parse opening time for store ${storeDetails?.storeId}"))
                openingTime = null
            }

            var closingTime : LocalTime?
            try {
                closingTime = formatter.parseLocalTime(closingHour)
            } catch (e: IllegalArgumentException) {
                app.onError(Exception("Cannot parse closing time for store ${storeDetails?.storeId}"))
                closingTime = null
            }

            if (openingTime == null || closingTime == null) return ""

            val tz = getTimeZone(storeDetails)
            val dt = now.toDateTime(tz)
            var openTime: DateTime = dt.withTime(openingTime)
            var closeTime: DateTime = dt.withTime(closingTime)
            // For overnight hours such as "10:00 PM - 2:00 AM", the close time lands before the
            // open time on the same date, so it moves to 2:00 AM the next day.
            if (openTime > closeTime) {
                closeTime = closeTime.plusHours(24)
            }

            // Only whole hours lose their minutes: "9:00 PM" becomes "Open until 9 PM", while
            // "9:30 PM" stays as written.
            val status: String = if (openTime < now && closeTime > now) {
                "Open until " + closingHour.replace(":00", "")
            } else {
                "Closed"
            }

            return status
        }

    }
}

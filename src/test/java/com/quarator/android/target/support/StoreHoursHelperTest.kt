/*
 * Tests StoreHoursHelper's opening-status text and its seven-day schedule for a store at a fixed
 * UTC instant, using the store's region for its time zone. The store helper builds fourteen days
 * whose names carry their index, so a test can see which slice of days the helper picked. Days
 * before past are marked past, and the day at index past holds the given hours. Stores whose ids
 * are listed under cncOnlyStoreIds in the app resources JSON kept in preferences are Click and
 * Collect only.
 */
package com.quarator.android.target.support

import com.quarator.android.target.AppTest
import com.quarator.android.target.domain.Address
import com.quarator.android.target.domain.DaysItem
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.domain.StoreHoursItem
import org.joda.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreHoursHelperTest : AppTest() {

    private val names = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

    /** Two weeks of hours, the first [past] days gone, today's hours [today], the rest 9 to 9. */
    private fun store(region: String, today: String, id: String = "1001", past: Int = 2) = StoreDetails(
        address = Address(region = region), storeId = id,
        storeHours = listOf(StoreHoursItem((0 until 14).map {
            // With past = 2, entries 0 and 1 are past, and entry 2, "Wed2", holds today's hours.
            // The appended index keeps all 14 names distinct.
            DaysItem(if (it == past) today else "9:00 AM - 9:00 PM", it < past, names[it % 7] + it)
        })))

    private fun status(store: StoreDetails, utc: String) =
        StoreHoursHelper.getOpeningStatus(app, store, Instant.parse(utc))

    @Test
    fun openingStatusFollowsTodaysHoursInTheStoresZone() {
        // 00:30 UTC is 8:30 in Perth and 11:30 in Melbourne (daylight saving)
        assertEquals("Closed", status(store("WA", "9:00 AM - 5:30 PM"), "2024-03-05T00:30:00Z"))
        assertEquals("Open until 5:30 PM", status(store("VIC", "9:00 AM - 5:30 PM"), "2024-03-05T00:30:00Z"))
        // whole hours drop their ":00"; a store closed today says so
        assertEquals("Open until 5 PM", status(store("WA", "9:00 AM - 5:00 PM"), "2024-03-05T02:00:00Z"))
        assertEquals("Closed", status(store("WA", "Closed"), "2024-03-05T02:00:00Z"))
        // after closing, and hours that run past midnight
        assertEquals("Closed", status(store("WA", "9:00 AM - 5:00 PM"), "2024-03-05T10:00:00Z"))
        // 15:00 UTC is 23:00 in Perth, after the 10 PM opening. The closing time past midnight is
        // still read as open until 2 AM.
        assertEquals("Open until 2 AM", status(store("WA", "10:00 PM - 2:00 AM"), "2024-03-05T15:00:00Z"))
        // hours the helper can't read give no status
        assertEquals("", status(store("WA", "9am to 5pm"), "2024-03-05T02:00:00Z"))
    }

    @Test
    fun weekStartsTodayAndClickAndCollectStoresShowTheirFixedHours() {
        // With past = 3, today is entry 3, so the week runs from "Thu3" to "Wed9".
        val week = StoreHoursHelper.getWeekDays(app, store("NSW", "8:00 AM - 6:00 PM", past = 3))
        assertEquals((3..9).map { names[it % 7] + it }, week.map { it.day })
        assertEquals("8:00 AM - 6:00 PM", week[0].hours)

        // Listing the id under cncOnlyStoreIds makes store 5006 a Click and Collect only store.
        preferences.setAppResources("{\"cncOnlyStoreIds\":[\"5006\"]}")
        val collect = store("NSW", "8:00 AM - 6:00 PM", id = "5006", past = 3)
        val collectWeek = StoreHoursHelper.getWeekDays(app, collect)
        assertEquals((3..9).map { names[it % 7] + it }, collectWeek.map { it.day })
        // The collect-only store shows the same fixed hours on every day and marks no day as past,
        // though the week still starts at today's entry.
        assertEquals(setOf("9:00 AM - 5:00 PM"), collectWeek.map { it.hours }.toSet())
        assertEquals(setOf(false), collectWeek.map { it.past }.toSet())
        // 10:00 in Sydney is inside the collect hours, 18:00 is not, whatever the store's own hours say
        assertEquals("Click & Collect only", status(collect, "2024-03-04T23:00:00Z"))
        assertEquals("Closed", status(collect, "2024-03-05T07:00:00Z"))
    }
}

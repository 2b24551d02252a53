/*
 * A store hours entry holding the days it covers, possibly null.
 */
package com.quarator.android.target.domain

data class StoreHoursItem(val days: List<DaysItem>? = null)

/*
 * Moshi-generated adapter parses one store's JSON into this; every field defaults to null, so
 * missing keys are accepted.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoreDetails(
  val address: Address? = null,
  val storeHours: List<StoreHoursItem>? = null,
  val lng: Double? = null,
  val phone: String? = null,
  val name: String? = null,
  val storeId: String? = null,
  val lat: Double? = null
)

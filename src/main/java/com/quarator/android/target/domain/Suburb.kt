/*
 * Models a suburb as both a Room table row and a Moshi JSON type, with helpers that build an
 * Android Location from its coordinates for display labels and distance checks.
 */
package com.quarator.android.target.domain

import android.location.Location
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "suburb", indices = [Index("name", "postcode")])
data class Suburb(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val postcode: String,
    val name: String,
    val state: String,
    val longitude: Double,
    val latitude: Double
) {
  /**
   * Leaves out the postcode part when it is empty, e.g. "Carlton VIC, 3053" versus "Carlton VIC".
   */
  private fun getFullName(): String =
    if(postcode.isNotEmpty())
      "$name $state, $postcode"
    else "$name $state"

  /**
   * Returns the distance in metres to location, or 0 when location is null.
   */
  fun distanceTo(location: Location?): Float {
    return (location?.let {
      Location("suburb").apply {
            this.longitude = this@Suburb.longitude
            this.latitude = this@Suburb.latitude
          }.distanceTo(it)
        }
        ?: 0).toFloat()
  }

  val completeName: String get() = getFullName()

  val location: Location
    get() = Location("STORES").apply {
              latitude = this@Suburb.latitude
              longitude = this@Suburb.longitude
            }
}

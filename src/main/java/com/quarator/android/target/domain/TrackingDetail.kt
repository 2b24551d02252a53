/*
 * A tracking link and identifier, either of which may be null.
 */
package com.quarator.android.target.domain

data class TrackingDetail(
    val trackingUrl: String? = null,
    val trackingId: String? = null
)

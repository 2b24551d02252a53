/*
 * Bar code, status and a code, which default to empty strings and 0.
 */
package com.quarator.android.target.domain

data class FlybuysInfoResponse(
    val barCode: String = "",
    val status: String = "",
    var code: Int = 0
)

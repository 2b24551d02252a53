/*
 * Holds customer details through a Moshi-generated adapter; absent JSON fields fall back to empty
 * strings or false.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomInfo(

    val lastName: String = "",

    val firstName: String = "",

    val cartGuid: String = "",

    val email: String = "",

    val customerId: String = "",

    val subscribeToRewards: Boolean = false
) {
    val fullName: String
        get() {
            // With both names empty this yields a single space, so check isValid first.
            return "$firstName $lastName"
        }

    val isValid: Boolean
        get() {
            return lastName.isNotBlank() && firstName.isNotBlank()
        }
}

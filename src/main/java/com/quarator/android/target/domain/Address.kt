/*
 * Parts of a postal address, each optional and null when absent.
 */
package com.quarator.android.target.domain

data class Address(
    val building: String? = null,
    val streetAddress: String? = null,
    val locality: String? = null,
    val region: String? = null,
    val postalCode: String? = null
)

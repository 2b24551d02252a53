/*
 * A status that holds an optional code string, null by default.
 */
package com.quarator.android.target.domain

data class Status(val code: String? = null)

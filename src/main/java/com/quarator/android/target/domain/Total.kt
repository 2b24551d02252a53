/*
 * A total held as display text, possibly null.
 */
package com.quarator.android.target.domain

data class Total(val formattedValue: String? = null)

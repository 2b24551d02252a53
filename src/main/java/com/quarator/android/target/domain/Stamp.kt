/*
 * One stamp, identified only by its type string, which may be null.
 */
package com.quarator.android.target.domain

data class Stamp(val stampType: String? = null)

/*
 * A request body holding one code string, which must not be null.
 */
package com.quarator.android.target.domain

data class FlyBuysRequest(val code: String)

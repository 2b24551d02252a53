/*
 * A collection of stores, which may be null.
 */
package com.quarator.android.target.domain

data class StoresResponse(val stores: Collection<Store>? = null)

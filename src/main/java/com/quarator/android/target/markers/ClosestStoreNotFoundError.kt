/*
 * Serializable data marker that keeps its error type and network flag private.
 */
package com.quarator.android.target.markers

import com.quarator.android.target.repository.Resource
import java.io.Serializable

data class ClosestStoreNotFoundError(private val errorType: Resource.ErrorType, private val isNetworkError: Boolean) : Serializable, Marker

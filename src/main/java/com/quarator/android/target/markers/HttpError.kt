/*
 * Serializable marker with a public error type and a private network flag that defaults to true.
 */
package com.quarator.android.target.markers

import com.quarator.android.target.repository.Resource
import java.io.Serializable

data class HttpError(val errorType: Resource.ErrorType, private val isNetworkError: Boolean = true) : Serializable, Marker

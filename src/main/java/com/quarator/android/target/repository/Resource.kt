/*
 * Wraps a service result as a status with either data or a WrappedException; the private
 * constructor makes the companion factories the only way to build one.
 */
package com.quarator.android.target.repository

/**
 * Used when interacting with data (services) to return both the data and a status to the calling
 * class
 */

class Resource<out T> private constructor(val status: Resource.Status, val data: T?, val error: WrappedException?, val errorType: ErrorType? = null) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    enum class ErrorType {
        NETWORK_UNAVAILABLE, SERVER_ERROR, NO_RESULTS
    }

    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource<T>(Status.SUCCESS, data, null, null)
        }

        /**
         * A message containing "Unable to resolve host" or starting with "timeout" in any case
         * gives NETWORK_UNAVAILABLE; any other message, such as "ServerError", gives SERVER_ERROR.
         */
        fun <T> error(error: WrappedException?, msg: String): Resource<T> {
            val type =
                if (msg.contains("Unable to resolve host")
                    || msg.startsWith("timeout", true)
                )
                    ErrorType.NETWORK_UNAVAILABLE
                else ErrorType.SERVER_ERROR

            return Resource<T>(Status.ERROR, null, error, type)
        }
    }
}

/*
 * Checks that Resource.error chooses its ErrorType by reading the message text, not the exception.
 * A host-resolution or timeout message means the network is unavailable, and an HTTP status
 * message means a server error. The exception passed in is kept as the same instance in error.
 */
package com.quarator.android.target.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ResourceTest {

    @Test
    fun errorTypeComesFromTheMessage() {
        val cause = WrappedException(IllegalStateException("boom"))
        val unreachable = Resource.error<String>(cause, "Unable to resolve host \"app.retailer.example\"")
        assertEquals(Resource.Status.ERROR, unreachable.status)
        assertEquals(Resource.ErrorType.NETWORK_UNAVAILABLE, unreachable.errorType)
        assertSame(cause, unreachable.error)
        assertEquals("boom", unreachable.error!!.cause!!.message)

        assertEquals(Resource.ErrorType.NETWORK_UNAVAILABLE, Resource.error<String>(null, "Timeout reading").errorType)
        assertEquals(Resource.ErrorType.SERVER_ERROR, Resource.error<String>(null, "HTTP 500").errorType)
        assertEquals(Resource.Status.SUCCESS, Resource.success("x").status)
    }
}

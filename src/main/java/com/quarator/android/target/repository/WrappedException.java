/*
 * Wraps any Throwable as the cause of a checked Exception.
 */
package com.quarator.android.target.repository;

public final class WrappedException extends Exception {

    public WrappedException(final Throwable cause) {
        super(cause);
    }
}

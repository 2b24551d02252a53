/*
 * Supplies a shared no-op callback for refreshStores callers that need no completion action.
 */
package com.quarator.android.target.stores

object EmptyCallback : () -> Unit {
    override operator fun invoke() {}
}

/*
 * Wraps one int, fixed at construction, in a final Serializable object read through getCount.
 */
package com.quarator.android.target.models;

import java.io.Serializable;

public final class IntHolder implements Serializable {
    // An object that contains an integer

    private final int count;

    public IntHolder(final int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }
}

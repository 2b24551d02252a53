/*
 * Holds a value that takeValue returns only on its first call and as null after that; getValue
 * always returns the value and leaves the flag untouched.
 */
package com.quarator.android.target.support;

public class LazyValue<T> {
    private final T value;
    private boolean accessed;

    public LazyValue(final T value) {
        this.value = value;
    }

    public final T takeValue() {
        if(accessed) {
            return null;
        }
        accessed = true;
        return value;
    }

    public final T getValue() {
        return value;
    }
}

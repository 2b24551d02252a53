package com.quarator.android.target.models;

/**
 * Immutable: the flag is fixed when the holder is constructed.
 */
public final class BooleanHolder {
    // An object that contains a boolean value

    private final boolean enabled;

    public BooleanHolder(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}

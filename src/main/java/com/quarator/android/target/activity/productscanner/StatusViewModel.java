package com.quarator.android.target.activity.productscanner;

import androidx.lifecycle.b0;
import androidx.lifecycle.u;

/**
 * Holds one Boolean flag. Observers read it through getFlag and it is written through setFlag.
 */
public final class StatusViewModel extends b0 {

    private u<Boolean> flag = new u<>();

    /**
     * Returns the same instance on every call, so any holder of it sees what setFlag writes.
     */
    public final u<Boolean> getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag.n(flag);
    }
}

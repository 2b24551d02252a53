/*
 * Exposes one observable Boolean flag; setFlag passes each value through setValue, so it must be
 * called on the main thread.
 */
package com.quarator.android.target.activity.productscanner;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StatusViewModel extends ViewModel {

    private MutableLiveData<Boolean> flag = new MutableLiveData<>();

    public final MutableLiveData<Boolean> getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag.setValue(flag);
    }
}

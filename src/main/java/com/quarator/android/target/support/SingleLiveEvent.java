package com.quarator.android.target.support;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A value passed to setValue is delivered at most once. The first wrapped observer to run clears pending,
 * so any other observer, and any later re-delivery, skips it.
 */
public class SingleLiveEvent<T> extends androidx.lifecycle.MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(androidx.lifecycle.LifecycleOwner owner, final androidx.lifecycle.Observer<? super T> observer) {
        if (hasActiveObservers()) {
            timber.log.Timber.tag(SingleLiveEvent.class.getSimpleName()).w("Multiple observers registered" +
                    " but only one will be notified of changes.");
        }
        super.observe(owner, new androidx.lifecycle.Observer<T>() {
            @Override
            public void onChanged(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }
}

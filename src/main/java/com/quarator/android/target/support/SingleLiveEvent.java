package com.quarator.android.target.support;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A value passed to n is delivered at most once. The first wrapped observer to run clears pending,
 * so any other observer, and any later re-delivery, skips it.
 */
public class SingleLiveEvent<T> extends androidx.lifecycle.u<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void g(androidx.lifecycle.n_2 owner, final androidx.lifecycle.v<? super T> observer) {
        if (f()) {
            n.a.a.e(SingleLiveEvent.class.getSimpleName()).e("Multiple observers registered" +
                    " but only one will be notified of changes.");
        }
        super.g(owner, new androidx.lifecycle.v<T>() {
            @Override
            public void a(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void n(T t) {
        pending.set(true);
        super.n(t);
    }
}

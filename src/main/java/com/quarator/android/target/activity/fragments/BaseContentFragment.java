package com.quarator.android.target.activity.fragments;

import androidx.fragment.app.Fragment;

import com.quarator.android.target.analytics.EventTracker;

/**
 * Base fragment that reports its screen to the event tracker when resumed.
 */
public abstract class BaseContentFragment extends Fragment {
    /**
     * isTrackingEnabled is public and non-final, so subclasses can turn tracking off without this
     * field.
     */
    private final boolean trackingEnabled = true;


    protected abstract String getPageTitle();

    public abstract void clearViewCache();

    @Override
    public void i1() {
        super.i1();
        clearViewCache();
    }

    @Override
    public void x1() {
        super.x1();
        // Tracks on every x1 call, not just once.
        if (isTrackingEnabled()) {
            trackScreen();
        }
    }

    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public void trackScreen() {
        EventTracker.trackScreen(c0(), getPageTitle());
    }
}

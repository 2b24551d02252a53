package com.quarator.android.target.activity.fragments;

import android.view.View;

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

    public void clearViewCache() {
    }

    public View findCachedView(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks on every onResume call, not just once.
        if (isTrackingEnabled()) {
            trackScreen();
        }
    }

    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public void trackScreen() {
        EventTracker.trackScreen(getActivity(), getPageTitle());
    }
}

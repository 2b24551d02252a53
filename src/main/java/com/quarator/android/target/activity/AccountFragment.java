/*
 * Shows a web page titled "Account" and adjusts it once it has loaded. onPageFinished hides the
 * page's first "aside" element with a script, then hides the loading overlay 100 ms later on the
 * UI thread. A result for request code 1 either rebuilds the content or backs out of the screen.
 * Views found by id are cached in viewCache, and onDestroyView empties it so views from a
 * destroyed hierarchy are not handed out.
 */
package com.quarator.android.target.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.quarator.android.target.activity.fragments.WebPageFragment;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class AccountFragment extends WebPageFragment {
    /**
     * Set to "Account" by the constructor and returned by getPageTitle.
     */
    private final String screenName;
    /**
     * Created lazily by findCachedView and maps a view id to the view found for it.
     */
    private HashMap viewCache;

    public AccountFragment() {
        this.screenName = "Account";
    }

    /**
     * Lookups are cached by id. If getView() returns null, nothing is cached and null is returned. A
     * null lookup result is cached but still reads as a miss.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }

            View foundView = view.findViewById(viewId);
            this.viewCache.put(viewId, foundView);
            return foundView;
        } else {
            return view;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; other codes get just the superclass handling.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                this.setupContent();
            } else {
                // Any result other than RESULT_OK presses back for the host, if the fragment is
                // still attached.
                ComponentActivity activity = this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public void onPageFinished() {
        // Index [0] targets only the first element with that class, and the null callback discards
        // the script's result.
        String script = "document.getElementsByClassName(\"aside\")[0].hidden = true";
        WebView webView = this.getWebView();
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }

        // Timer runs on its own thread, so the overlay is hidden 100 ms later through
        // runOnUiThread. If getActivity() returns null, the overlay stays.
        final Timer timer = new Timer("delay", false);
        TimerTask delayTask = new TimerTask() {
            public void run() {
                // Cancelling inside the task ends the timer's non-daemon thread after this single
                // run.
                timer.cancel();
                Activity activity = AccountFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            AccountFragment.this.hideLoadingOverlay();
                        }
                    });
                }

            }
        };
        timer.schedule(delayTask, 100L);
    }

    public void clearViewCache() {
        HashMap cache;
        if ((cache = this.viewCache) != null) {
            cache.clear();
        }

    }

    protected String getPageTitle() {
        return this.screenName;
    }
}

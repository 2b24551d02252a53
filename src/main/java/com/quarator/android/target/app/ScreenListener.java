/*
 * Callback contract for two events: a change in show state carrying a boolean, and a dismissal.
 */
package com.quarator.android.target.app;

public interface ScreenListener {
    void onShowChanged(boolean show);

    void onDismiss();
}

/*
 * Navigation contract for hosts that open fragments, intents, links and content pages.
 * Implementors supply the abstract methods. Every default method forwards to one of startFragment,
 * launchIntent or openContentPage. The one-argument startFragment goes through NavigationHelper,
 * so it, showFragment(Fragment), switchFragment and openFragment all add the fragment to the back
 * stack.
 */
package com.quarator.android.target.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface NavigationHandler {
    boolean openAppLink(String appLink);

    void startFragment(Fragment fragment, boolean addToBackstack);

    /**
     * Mask 2 with a null marker makes the helper call the two-argument startFragment with
     * addToBackstack true.
     */
    default void startFragment(Fragment fragment) { NavigationHelper.startFragment(this, fragment, false, 2, null); }

    default void showFragment(Fragment fragment) { startFragment(fragment); }

    default void showFragment(Fragment fragment, boolean addToBackstack) { startFragment(fragment, addToBackstack); }

    default void switchFragment(Fragment fragment) { startFragment(fragment); }

    default void openFragment(Fragment fragment) { startFragment(fragment); }

    default void navigate(Fragment fragment, boolean addToBackstack) { startFragment(fragment, addToBackstack); }

    default void startIntent(Intent intent) { launchIntent(intent); }

    default void openWebPage(String url, String title) { openContentPage(url, title); }

    void launchIntent(Intent intent);

    void launchForResult(Intent intent, int requestCode);

    void launchFromBackground(Intent intent);

    void openAppOrWebLink(String appLink, String webLink);

    void callPhoneNumber(String title, String phoneNumber);

    void sendFeedbackEmail(String toAddress, String subjectPrefix);

    void openContentPage(String url, String title);

    void openFacebookPage(String newAppLink, String appLink, String webLink);

    final class NavigationHelper {
        /**
         * Bit 2 of defaultMask replaces the addToBackstack argument with true. For example, mask 2
         * gives 2 & 2 = 2, so it becomes true, while mask 0 keeps the caller's value.
         */
        public static void startFragment(NavigationHandler handler, Fragment fragment, boolean addToBackstack, int defaultMask, Object superMarker) {
            if (superMarker != null) {
                // Any non-null marker fails before navigation happens.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startFragment");
            } else {
                if ((defaultMask & 2) != 0) {
                    addToBackstack = true;
                }

                handler.startFragment(fragment, addToBackstack);
            }
        }
    }
}

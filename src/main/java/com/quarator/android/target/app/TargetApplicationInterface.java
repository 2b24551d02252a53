/*
 * Two callbacks, one without arguments and one taking an Exception, plus three getters typed
 * LoginTracker, ReviewsClient and PushChannelManager that the implementing object supplies to
 * callers.
 */
package com.quarator.android.target.app;

import com.quarator.android.target.support.LoginTracker;
import com.quarator.android.target.support.ReviewsClient;
import com.quarator.android.target.notification.PushChannelManager;

/**
 * Receives the load result, either success or an exception, and exposes three collaborators.
 */
public interface TargetApplicationInterface {

    void onMainActivityResumed();

    void onError(Exception e);

    /**
     * Go by the return types, not the method names.
     */
    LoginTracker getLoginTracker();

    ReviewsClient getReviewsClient();

    PushChannelManager getPushChannelManager();

}

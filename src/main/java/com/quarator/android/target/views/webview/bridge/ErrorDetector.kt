/*
 * A JavaScript bridge object whose one method turns a call from the page into a MessageError
 * posted on the default EventBus. The message carries the text under the SomethingIsWrongMessage
 * key.
 */
package com.quarator.android.target.views.webview.bridge

import android.webkit.JavascriptInterface
import com.quarator.android.target.markers.MessageError
import com.quarator.android.target.support.StringResources
import de.greenrobot.event.EventBus

/**
 * Exposed to pages as "ErrorDetector". TargetWebViewClient's script calls showError when the page
 * is the site's own error page; the screen showing it gets a MessageError.
 */
class ErrorDetector {

    @JavascriptInterface
    fun showError() {
        // WebView runs bridge methods off the main thread, so this touches no views and only posts
        // the event.
        EventBus.getDefault().post(MessageError(StringResources.getMessage("SomethingIsWrongMessage")))
    }
}

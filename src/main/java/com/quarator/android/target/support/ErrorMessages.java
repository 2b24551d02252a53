/*
 * Maps a WebView error code to a message key and returns the text that StringResources gives for
 * that key.
 */
package com.quarator.android.target.support;

import android.webkit.WebViewClient;

public class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        String messageKey;
        // Each listed code falls into one of four keys, and any code not listed, for example 0,
        // goes to the default key.
        switch (errorCode) {
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            case WebViewClient.ERROR_REDIRECT_LOOP:
            case WebViewClient.ERROR_UNKNOWN:
                messageKey = "PageNotAvailable";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                messageKey = "WebHost4xxErrorMessage";
                break;
            case WebViewClient.ERROR_FILE:
                // Only ERROR_FILE maps to the 404 key, while ERROR_FILE_NOT_FOUND is grouped with
                // the 4xx codes above.
                messageKey = "WebHost404ErrorMessage";
                break;
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
                // Timeout, I/O, connection and host-lookup failures all report the network as
                // unavailable.
                messageKey = "NetworkUnavailable";
                break;
            default:
                messageKey = "SomethingIsWrongMessage";
                break;
        }

        // The text shown depends on what StringResources holds for the chosen key.
        return StringResources.getMessage(messageKey);
    }
}

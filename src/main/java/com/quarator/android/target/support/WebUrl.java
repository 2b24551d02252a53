/*
 * Parses a string into a URI, returns its host with a fallback for input that has no scheme, and
 * sets three app cookies for the URL in the WebView cookie store.
 */
package com.quarator.android.target.support;

import android.webkit.CookieManager;

import java.net.URI;

public class WebUrl {
    URI uri;

    public WebUrl(String source) {
        this.uri = URI.create(source);
    }

    public String getHostName() {
        String result;
        if (uri.getHost()!=null) {
            result = uri.getHost();
        }else{
            URI withScheme = URI.create(String.format("http://%s", uri.toString()));
            if (withScheme.getHost()!=null) {
                result = withScheme.getHost();
            }else{
                result = uri.toString();
            }
        }
        return result;
    }

    public void applyCookies(){
        CookieManager cookieManager = CookieManager.getInstance( );
        cookieManager.setAcceptCookie( true );
        // Each cookie is set on this URL's full string with path=/, so it covers every path on the
        // host, and the version cookie carries the fixed integer 74.
        cookieManager.setCookie(this.toString(), String.format("%s=%s; path=/","x-target","mobile-app"));
        cookieManager.setCookie(this.toString(), String.format("%s=%s; path=/","x-app-platform","android"));
        cookieManager.setCookie(this.toString(), String.format("%s=%s; path=/","x-app-version", 74));
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}

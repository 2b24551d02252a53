// Stand-in for the audience-data SDK's URL builder (minified name as called): base URL plus the bundle as a query.
package com.tornerix.androidsdk.g;

import android.net.Uri;
import android.os.Bundle;

public final class b {

    private b() {
    }

    public static String a(String baseUrl, Bundle params) {
        StringBuilder url = new StringBuilder(String.valueOf(baseUrl));
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (String key : params.keySet()) {
            url.append(separator).append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(params.get(key))));
            separator = '&';
        }
        return url.toString();
    }
}

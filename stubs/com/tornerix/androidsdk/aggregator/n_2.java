// Stand-in for the audience-data SDK's HTTP helper (minified name as called): a plain GET.
package com.tornerix.androidsdk.aggregator;

import com.tornerix.androidsdk.g.f_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class n_2 {
    private static final n_2 INSTANCE = new n_2();

    private n_2() {
    }

    public static n_2 a() {
        return INSTANCE;
    }

    /** GETs the URL: the status code as a decimal string and the status message; code null and the error when it fails. */
    public f_2 b(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            return new f_2(String.valueOf(connection.getResponseCode()), connection.getResponseMessage());
        } catch (IOException e) {
            return new f_2(null, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Static helper that validates ids and hostnames and reports request errors to a logging endpoint.
 * b stores a config object and a() adds three of its strings to set e. c reports a failed request
 * through f only when the request's https host and path is in e. g builds the endpoint URL that f
 * uses, so it has to run before f. f sends the error with device details and checks the response
 * status.
 */
package com.tornerix.androidsdk.g;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.aggregator.n_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

public class d_2 {
    private static final String a = "d";

    /**
     * Accepts 8 to 10 letters, digits, hyphens or underscores, so "abc-12_X" matches and "abc"
     * does not.
     */
    private static final Pattern c = Pattern.compile("^[a-zA-Z0-9-_]{8,10}$");
    /**
     * One or more dot-terminated labels of 1 to 63 letters, digits or hyphens, none starting or
     * ending with a hyphen, followed by the fixed domain, case-insensitive.
     */
    private static final Pattern d = Pattern.compile("^((?!\\-)[a-zA-Z0-9\\-]{1,63}(?<!-)\\.)+(krxd\\.net)$", Pattern.CASE_INSENSITIVE);

    private static String b_4;
    /**
     * A concurrent set, so a() can add entries while c() reads on other threads.
     */
    private static Set<String> e = new ConcurrentSkipListSet<>();
    /**
     * The only status codes f accepts as success.
     */
    private static final Set<Integer> f = new HashSet<>(Arrays.asList(204,202));

    private static com.tornerix.androidsdk.a.b g = new com.tornerix.androidsdk.a.b();

    public static void a() {
        com.tornerix.androidsdk.a.b config = d_2.g;
        if (null != config) {
            e.add(config.c);
            e.add(d_2.g.b);
            e.add(d_2.g.e);
        }
    }

    public static void b(com.tornerix.androidsdk.a.b config) {
        d_2.g = config;
    }

    public static void c(URL url, String description) {
        if (null != g && e.contains(String.format("https://%s%s", url.getHost(), url.getPath()))) {
            f(String.format("Error executing request %s : %s", url, description));
        }
    }

    public static boolean d(String s) {
        // Null and empty input return false without running the pattern.
        if (s != null && !s.isEmpty()) {
            return c.matcher(s).matches();
        }
        return false;
    }

    public static boolean e(String s) {
        if (s.isEmpty()) {
            return false;
        }

        return d.matcher(s).matches();
    }

    public static void f(String error) {

        final Bundle params = new Bundle();
        params.putString("pubid", g.a);
        params.putString("site_name", g.d);
        params.putString("errors", error);
        params.putString("browser_bucket", "android_app");
        params.putString("lang", Locale.getDefault().getLanguage());
        params.putString("android_device", Build.MODEL);
        params.putString("android_manufacturer", Build.MANUFACTURER);
        params.putString("android_os", "Android_" + Integer.toString(Build.VERSION.SDK_INT));
        params.putString("krux_sdk_version", "4.4.0");

        String url = b.a(b_4, params);
        try {
            f_2 response = n_2.a().b(new URL(url));
            // response.a is parsed as the status code. Text that is not a number is caught below
            // and logged.
            if (!f.contains(Integer.parseInt((String) response.a))) {
                Log.e(a, String.format("Status code returned from jslog.gif is incorrect: %s.", response.b));
            }
        } catch (MalformedURLException | NumberFormatException e) {
            Log.e(a, String.format("Unable to Log to Krux: %s", e.getMessage()));
        }
    }

    public static void g(String hostname) {
        d_2.b_4 = String.format("https://%s/%s", hostname, "jslog.gif");
    }
}

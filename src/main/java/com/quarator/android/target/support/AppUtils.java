/*
 * Collects static helpers for permissions, number and distance formatting, URL hosts, screen
 * units, toasts and superscript text. The permission checks share one path: shouldShowRationale
 * and canUsePermission both call isPermissionGranted, which reads the injected AppPreferences and,
 * under test, can report a permission as denied. Test detection reads the appContext field, so
 * setAppContext must be given the application before non-test behaviour applies.
 * showPermissionDialog either asks the system for the permission or, when preferences mark it as
 * automatically denied, shows a dialog that opens the app's settings page.
 */
package com.quarator.android.target.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quarator.android.target.R;
import com.quarator.android.target.app.TargetApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;

public class AppUtils {

    /**
     * This field stays null until setAppContext runs, and isRunningUnderTest treats null or any
     * context that is not a TargetApplication as a test run.
     */
    private static Context appContext;
    /**
     * Koin injects this lazily, so AppPreferences is looked up on the first getValue, and Koin
     * must be started before any permission check runs.
     */
    private static kotlin.Lazy<AppPreferences> appPreferences = org.koin.java.KoinJavaComponent.inject(AppPreferences.class);
    public static void showPermissionDialog(final String permission, final int permissionRequestCode, final String permissionDescription, final Activity activity) {
        // This is true only when the permission is not granted and preferences record it as
        // automatically denied; in that case the user is pointed to settings instead of being
        // shown a system request.
        if (shouldShowRationale(activity, permission)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
                    .setTitle(StringResources.getMessage("AlertOpenPermissionSettingsTitle"))
                    .setMessage(StringResources.getMessage("AlertOpenPermissionSettingsMessage")+" "+ permissionDescription + ".")
                    .setNegativeButton(StringResources.getMessage("ActionCancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(StringResources.getMessage("ActionContinue"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's own details page in system settings, found by its package
                    // name.
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.quarator.android.target"));
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // The result comes back to the activity's permission-result callback, tagged with
            // permissionRequestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionRequestCode);
        }
    }

    /**
     * Formats the integer part of a value followed by the given number of decimal digits
     *
     * @param value
     * @param decimalDigits number of decimal digits
     * @return a string in the format ‘value’.‘decimal’.
     */
    static String formatDecimal(float value, int decimalDigits) {
        // Worked example: value 2.345 with 1 digit gives multiplier 10, intValue 2, and
        // decimalValue (int)23.45 % 10 = 3, so the result is "2.3"; the cast applies before %, and
        // digits are truncated, not rounded.
        float multiplier = (float) Math.pow(10, decimalDigits);
        int intValue = (int) (value);
        int decimalValue = (int) Math.abs(value * multiplier) % (int) (multiplier);
        return intValue + "." + decimalValue;
    }

    /**
     * Formats Distance in a human friendly format (m, km)
     *
     * @param distance the distance in meters
     * @return formatted string in the format $value m|$value km
     */
    public static String formatDistance(float distance) {
        String result;
        // Values are truncated and never rounded: 999.9 gives "999 m", 2345 gives "2.3 km" through
        // formatDecimal, and 12500 gives "12 km"; 10e3 is 10000.
        if (distance < 1e3) {
            result = (int) distance + " m";
        } else if (distance < 10e3) {
            result = formatDecimal(distance / 1e3f, 1) + " km";
        } else {
            result = (int) (distance / 1e3f) + " km";
        }
        return result;
    }

    public static int getMemoryClass(final Context context) {
        // Returns the per-app heap limit suggested by the system, in megabytes.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    public static String getHostLowercase(final String url) {
        String result;
        try {
            URI uri = new URI(url);
            // If the input has no host, such as a string without a scheme, the whole input is
            // returned lowercased; a parse failure does the same after printing the stack trace.
            result = uri.getHost() != null ? uri.getHost().toLowerCase() : url.toLowerCase();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            result = url.toLowerCase();
        }
        return result;
    }

    public static boolean isPermissionGranted(final Context context, final String permission) {
        // Under test, preferences can force a permission to read as denied whatever its real grant
        // state.
        if (isRunningUnderTest() && appPreferences.getValue().isPermissionRevokedForTesting(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canUsePermission(final Context context, final String permission) {
        // Returns true when the permission is granted, or when it is not granted but preferences
        // mark it as automatically denied.
        return isPermissionGranted(context, permission) || shouldShowRationale(context, permission);
    }

    public static boolean shouldShowRationale(final Context context, final String permission) {
        return !isPermissionGranted(context, permission) && appPreferences.getValue().isPermissionAutomaticallyDenied(permission);
    }

    public static boolean isRunningUnderTest() {
        // appContext is null until setAppContext is called, and null fails instanceof, so calls
        // made before that count as a test run.
        return "robolectric".equals(Build.FINGERPRINT) || !(appContext instanceof TargetApplication);
    }

    /**
     * In-app messages are not shown while running under test, where nothing is there to dismiss
     * them.
     */
    public static boolean isInAppMessagingDisabled() {
        return isRunningUnderTest();
    }

    public static int dpToPx(final Context context, final int dp) {
        final Resources resources = context.getResources();
        // Multiplies by the display density and truncates: 10 dp at density 2.625 gives 26.25,
        // which is returned as 26.
        return (int) (dp * resources.getDisplayMetrics().density);
    }

    public static void setAppContext(final Context context) {
        AppUtils.appContext = context;
    }

    public static void showToast(final Context context,final String message){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root of the toast_title layout must be a TextView, because the inflated view is cast
        // to one and used as the toast's whole view.
        TextView title = (TextView) inflater.inflate(R.layout.toast_title, null, false);
        title.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(title);
        toast.show();
    }

    public static SpannableString formatSuperscript(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher superscriptPatternMatcher = Patterns.SuperscriptPattern.matcher(text);
        // Each match of Patterns.SuperscriptPattern gets two spans over the same range, shrinking
        // the text to 0.6 of its size and raising it as superscript; text with no match comes back
        // with no spans.
        while (superscriptPatternMatcher.find()) {
            spannable.setSpan(new RelativeSizeSpan(0.6f), superscriptPatternMatcher.start(), superscriptPatternMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new SuperscriptSpan(), superscriptPatternMatcher.start(), superscriptPatternMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

}

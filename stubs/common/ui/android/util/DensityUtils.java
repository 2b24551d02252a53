// Stand-in for a UI helper library's density utilities: dp to pixels on the context's display.
package common.ui.android.util;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** The dp value in whole pixels, rounded to the nearest. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

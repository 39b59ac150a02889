package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the mobile-ads SDK's display helper (not served): dp to pixels.
 */
public final class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

package ads;

import android.content.Context;

/**
 * Stand-in for the mobile-ads SDK's AdSize (not served).
 */
public final class AdSize {
    public final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Only the width is kept in this stub, while the SDK also picks a height that fits the
        // screen.
        return new AdSize(width);
    }
}

package ads;

import android.content.Context;

/**
 * Stand-in for the mobile-ads SDK's AdSize (not served): a() gives the anchored adaptive size.
 */
public final class h_2 {
    public final int width;

    private h_2(int width) {
        this.width = width;
    }

    public static h_2 a(Context context, int width) {
        return new h_2(width);
    }
}

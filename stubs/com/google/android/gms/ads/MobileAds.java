package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the mobile-ads SDK's MobileAds (not served): a() initialises and answers the
 * listener on the main thread.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void a(Context context, y2.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new y2.b_2()));
    }
}

package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import ads.ResponseInfo;
import ads.q_2;

/**
 * Stand-in for the mobile-ads SDK's NativeAd (not served): a placeholder with headline d(),
 * body b(), call to action c() and icon e(); a() destroys it. c_2 is the loaded-ad listener.
 */
public class b_2 {
    public interface c_2 {
        void a(b_2 nativeAd);
    }

    /** The ad's image. */
    public static class b_3 {
        public Drawable a() {
            return new ColorDrawable(Color.GRAY);
        }
    }

    public void a() {
    }

    public String b() {
        return "Placeholder ad";
    }

    public String c() {
        return "Open";
    }

    public String d() {
        return "Ad";
    }

    public b_3 e() {
        return new b_3();
    }

    public ResponseInfo f() {
        return new ResponseInfo();
    }

    /** No revenue is ever reported by the stand-in, so the listener is not kept. */
    public void g(q_2 listener) {
    }
}

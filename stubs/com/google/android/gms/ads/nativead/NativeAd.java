package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import ads.OnPaidEventListener;
import ads.ResponseInfo;

/**
 * Stand-in for the mobile-ads SDK's NativeAd (not served): a placeholder with a headline, body,
 * call to action and icon.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** The ad's image. */
    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.GRAY);
        }
    }

    /**
     * Empty in this stub, while the SDK frees the ad's resources.
     */
    public void destroy() {
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getHeadline() {
        return "Ad";
    }

    /**
     * Never null in this stub, while the SDK gives null for ads without an icon.
     */
    public Image getIcon() {
        return new Image();
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /** No revenue is ever reported by the stand-in, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }
}

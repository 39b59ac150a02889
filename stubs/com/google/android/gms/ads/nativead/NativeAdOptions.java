package com.google.android.gms.ads.nativead;

import ads.VideoOptions;

/**
 * Stand-in for the mobile-ads SDK's NativeAdOptions (not served).
 */
public final class NativeAdOptions {
    public static final class Builder {
        /**
         * Options are dropped in this stub, unlike the SDK.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

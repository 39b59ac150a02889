package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.AdLoadCallback;
import ads.AdRequest;
import ads.FullScreenContentCallback;
import ads.OnPaidEventListener;
import ads.ResponseInfo;
import app.interstitial.InterstitialCloseButton;
import app.interstitial.InterstitialConfig;

/**
 * Stand-in for the mobile-ads SDK's InterstitialAd (not served): load gives one at once (answered
 * on the main thread); show opens a plain full-screen dialog with an "Ad" text and the close
 * button.
 */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, AdLoadCallback<InterstitialAd> loadCallback) {
        // Never fails and ignores the ad unit and request, unlike the SDK, which can call
        // onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onLoadSuccess(new InterstitialAd()));
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** No revenue is ever reported by the stand-in, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    /**
     * The same ad can be shown again and again in this stub, while the SDK shows an interstitial
     * only once and reports a second show as a failure.
     */
    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The dialog's dark theme gives the views light text that shows on its black screen.
        Context themed = dialog.getContext();
        FrameLayout root = new FrameLayout(themed);
        TextView text = new TextView(themed);
        text.setText("Ad");
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(new InterstitialCloseButton(themed, new InterstitialConfig(32, 4, 4, 4), dialog::dismiss),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}

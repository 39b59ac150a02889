package f3;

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
import ads.ResponseInfo;
import ads.m_2;
import ads.q_2;
import app.interstitial.InterstitialCloseButton;
import app.interstitial.InterstitialConfig;

/**
 * Stand-in for the mobile-ads SDK's InterstitialAd (not served): b() loads one at once (answered
 * on the main thread); f() shows a plain full-screen dialog with an "Ad" text and the close
 * button; c() sets the full-screen callback (e shown, b dismissed).
 */
public class a_2 {
    private m_2 callback;

    public static void b(Context context, String adUnitId, AdRequest adRequest, AdLoadCallback<a_2> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onLoadSuccess(new a_2()));
    }

    public ResponseInfo a() {
        return new ResponseInfo();
    }

    public void c(m_2 callback) {
        this.callback = callback;
    }

    /** No revenue is ever reported by the stand-in, so the listener is not kept. */
    public void e(q_2 listener) {
    }

    public void f(Activity activity) {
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
                callback.b();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.e();
        }
    }
}

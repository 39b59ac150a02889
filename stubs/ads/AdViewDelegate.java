package ads;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the mobile-ads SDK's internal banner delegate (not served): a load shows a plain
 * banner-sized block (the ad size's width, 50 dp high) with a readable "Ad" on it in the view and
 * tells the AdListener.
 */
public class AdViewDelegate {
    private final BaseAdView view;
    private final VideoController videoController = new VideoController();

    public AdViewDelegate(BaseAdView view) {
        this.view = view;
    }

    public void loadAd(Bundle requestData) {
        if (view.adSize == null || view.adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        view.removeAllViews();
        TextView placeholder = new TextView(view.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        float density = view.getResources().getDisplayMetrics().density;
        view.addView(placeholder, new FrameLayout.LayoutParams(Math.round(view.adSize.width * density),
                Math.round(50 * density), Gravity.CENTER_HORIZONTAL));
        if (view.adListener != null) {
            view.adListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void destroy() {
        view.removeAllViews();
    }

    public VideoController getVideoController() {
        return videoController;
    }
}

package ads;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the mobile-ads SDK's internal banner delegate (not served): a load shows a plain
 * "Ad" text in the view and tells the AdListener.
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
        view.addView(placeholder);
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

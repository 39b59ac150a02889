package ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the mobile-ads SDK's BaseAdView (not served): the banner view. Load, pause and
 * destroy reach the delegate through LoadAdRunnable, PauseAdRunnable and DestroyAdRunnable.
 */
public abstract class BaseAdView extends FrameLayout {
    protected AdViewDelegate delegate;
    AdListener adListener;
    String adUnitId;
    AdSize adSize;

    protected BaseAdView(Context context, int adType) {
        super(context);
        delegate = new AdViewDelegate(this);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No revenue is ever reported by the stand-in, so the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Gives a new ResponseInfo even before any load, unlike the SDK, which returns null until an
     * ad has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void loadAd(AdRequest adRequest) {
        new LoadAdRunnable(this, adRequest).run();
    }

    public void pause() {
        new PauseAdRunnable(this).run();
    }

    public void destroy() {
        new DestroyAdRunnable(this).run();
    }
}

/*
 * Runnable that pauses a BaseAdView's delegate. An IllegalStateException is reported under the tag
 * BaseAdView.pause instead of being rethrown.
 */
package ads;

import com.google.android.gms.internal.ads.ErrorReporter;

public final class PauseAdRunnable implements Runnable {
    public final BaseAdView adView;

    public PauseAdRunnable(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.adView;
        try {
            adView.delegate.pause();
        } catch (IllegalStateException e) {
            ErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.pause");
        }
    }
}

/*
 * Runnable that loads the request's requestData into a BaseAdView's delegate. An
 * IllegalStateException is reported with the tag BaseAdView.loadAd, through an ErrorReporter for
 * the view's context, and is not rethrown. Other exceptions still reach the caller of run.
 */
package ads;

import com.google.android.gms.internal.ads.ErrorReporter;

public final class LoadAdRunnable implements Runnable {
    public final BaseAdView adView;
    public final AdRequest request;

    public LoadAdRunnable(BaseAdView adView, AdRequest adRequest) {
        this.adView = adView;
        this.request = adRequest;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.adView;
        AdRequest adRequest = this.request;
        try {
            adView.delegate.loadAd(adRequest.requestData);
        } catch (IllegalStateException e) {
            ErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.loadAd");
        }
    }
}

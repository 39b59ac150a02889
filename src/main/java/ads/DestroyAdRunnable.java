/*
 * Runnable that destroys a BaseAdView's delegate. An IllegalStateException from it is reported
 * under the tag BaseAdView.destroy, through the view's context, instead of being thrown.
 */
package ads;

import com.google.android.gms.internal.ads.ErrorReporter;

public final class DestroyAdRunnable implements Runnable {
    public final BaseAdView adView;

    public DestroyAdRunnable(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.adView;
        try {
            adView.delegate.destroy();
        } catch (IllegalStateException e) {
            ErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.destroy");
        }
    }
}

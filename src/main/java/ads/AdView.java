/*
 * A final ad view built on BaseAdView that exposes the video controller held by the inherited
 * delegate.
 */
package ads;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, 0);
        // Rejects a null context with this message, but only after super(context, 0) has already
        // run.
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final VideoController getVideoController() {
        return super.delegate.getVideoController();
    }
}

package ads;

import android.os.Bundle;

/**
 * Stand-in for the mobile-ads SDK's AdRequest (not served): a request with empty request data.
 */
public final class AdRequest {
    public final Bundle requestData = new Bundle();

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Handles a failed form load on the gatherConsent path. It answers every queued callback with the
 * current state and formShown false, then clears formLoading so a later call can start a new
 * request.
 */
package app.consent;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class InfoErrorHandler implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    final ConsentManager consentManager;

    InfoErrorHandler(ConsentManager consentManager) {
        this.consentManager = consentManager;
    }

    @Override
    public void onConsentFormLoadFailure(FormError consentError) {
        consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
        consentManager.formLoading = false;
    }
}

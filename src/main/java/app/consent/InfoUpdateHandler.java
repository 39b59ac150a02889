/*
 * Handles a successful form load on the gatherConsent path and stores the form on the manager.
 * While ads cannot be requested, it marks loadFailed and shows the form unforced, and the queue is
 * answered on dismissal. Otherwise it answers the queue at once, and it finishes by clearing
 * formLoading.
 */
package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

class InfoUpdateHandler implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final ConsentManager consentManager;
    final Activity activity;

    InfoUpdateHandler(ConsentManager consentManager, Activity activity) {
        this.consentManager = consentManager;
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        consentManager.consentForm = consentForm;
        if (!consentManager.canRequestAds()) {
            consentManager.loadFailed = true;
            consentManager.showConsentForm(activity, false, null);
        } else {
            consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
        }
        consentManager.formLoading = false;
    }
}

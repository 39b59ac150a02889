/*
 * Handles a successful form load on the gatherConsentWithForm path. It stores the form on the
 * manager and shows it regardless of consent state, and the given callback is answered when the
 * form is dismissed. It then clears formLoading.
 */
package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

class FormLoadHandler implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final ConsentManager consentManager;
    final Activity activity;
    final ResultCallback callback;

    FormLoadHandler(ConsentManager consentManager, Activity activity, ResultCallback callback) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        consentManager.consentForm = consentForm;
        consentManager.showConsentForm(activity, true, callback);
        consentManager.formLoading = false;
    }
}

/*
 * Handles a failed form load on the gatherConsentWithForm path. It clears formLoading, and if a
 * form from an earlier load is still cached on the manager, it shows that form forcibly, with this
 * caller's callback answered when it is dismissed.
 */
package app.consent;

import android.app.Activity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class InfoUpdateErrorHandler implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    final ConsentManager consentManager;
    final Activity activity;
    final ResultCallback callback;

    InfoUpdateErrorHandler(ConsentManager consentManager, Activity activity, ResultCallback callback) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConsentFormLoadFailure(FormError consentError) {
        consentManager.formLoading = false;
        if(consentManager.consentForm != null) {
            consentManager.showConsentForm(activity, true, callback);
        }
    }
}

package app.consent;

import android.app.Activity;

import p4.e_2;

class InfoUpdateErrorHandler implements p4.f_2.a_2 {
    final ConsentManager consentManager;
    final Activity activity;
    final ResultCallback callback;

    InfoUpdateErrorHandler(ConsentManager consentManager, Activity activity, ResultCallback callback) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void b(e_2 consentError) {
        // Clears the flag, then reuses a form cached earlier; with none cached, the callback is
        // never called.
        consentManager.formLoading = false;
        if(consentManager.consentForm != null) {
            consentManager.showConsentForm(activity, true, callback);
        }
    }
}

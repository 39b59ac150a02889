package app.consent;

import android.app.Activity;

import p4.b_2;

class FormLoadHandler implements p4.f_2.b_2 {
    final ConsentManager consentManager;
    final Activity activity;
    final ResultCallback callback;

    FormLoadHandler(ConsentManager consentManager, Activity activity, ResultCallback callback) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void a(b_2 consentForm) {
        // The form is stored first because showConsentForm reads it from the manager and does
        // nothing while it is null.
        consentManager.consentForm = consentForm;
        consentManager.showConsentForm(activity, true, callback);
        consentManager.formLoading = false;
    }
}

package app.consent;

import p4.e_2;

class InfoErrorHandler implements p4.f_2.a_2 {
    final ConsentManager consentManager;

    InfoErrorHandler(ConsentManager consentManager) {
        this.consentManager = consentManager;
    }

    @Override
    public void b(e_2 consentError) {
        // Queued callbacks are released with the current state before the loading flag is cleared.
        consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
        consentManager.formLoading = false;
    }
}

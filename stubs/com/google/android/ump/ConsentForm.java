package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the consent library's ConsentForm (not served): show opens a plain dialog; when the
 * user closes it, the listener is answered with no error.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    /**
     * The SDK shows its hosted consent form, while this stub records no choice.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Ads may be personalised.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}

package p4;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the consent library's ConsentForm (not served): a() shows a plain dialog; when the
 * user closes it, the listener a_2 is answered with no error.
 */
public class b_2 {
    public interface a_2 {
        void a(e_2 formError);
    }

    public void a(Activity activity, a_2 listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Ads may be personalised.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.a(null))
                .show();
    }
}

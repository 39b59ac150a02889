package p4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent library's UserMessagingPlatform (not served): a() the consent
 * information; b() loads the form and answers b_2 with it on the main thread.
 */
public final class f_2 {
    public interface b_2 {
        void a(p4.b_2 consentForm);
    }

    public interface a_2 {
        void b(e_2 formError);
    }

    private f_2() {
    }

    public static c_2 a(Context context) {
        return new c_2();
    }

    public static void b(Context context, b_2 success, a_2 failure) {
        new Handler(Looper.getMainLooper()).post(() -> success.a(new p4.b_2()));
    }
}

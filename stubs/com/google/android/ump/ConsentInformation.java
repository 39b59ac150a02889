package p4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent library's ConsentInformation (not served): b() updates and succeeds
 * (answered on the main thread); a() ads may be requested; c() consent status 3 (obtained), for
 * which privacy options are required.
 */
public class c_2 {
    public interface UpdateSuccessListener {
        void onUpdated();
    }

    public interface UpdateFailureListener {
        void onFailed(e_2 error);
    }

    public boolean a() {
        return true;
    }

    public void b(Activity activity, d_2 params, UpdateSuccessListener success, UpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(success::onUpdated);
    }

    public int c() {
        return 3;
    }
}

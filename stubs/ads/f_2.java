package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.b_2;

/**
 * Stand-in for the mobile-ads SDK's AdLoader (not served): a() loads one placeholder native ad,
 * answered on the main thread. a_2 is its builder (b native listener, c ad listener, d options).
 */
public final class f_2 {
    private final b_2.c_2 nativeListener;
    private final AdListener adListener;

    f_2(b_2.c_2 nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public void a(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeListener != null) {
                nativeListener.a(new b_2());
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static final class a_2 {
        private b_2.c_2 nativeListener;
        private AdListener adListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 b(b_2.c_2 listener) {
            nativeListener = listener;
            return this;
        }

        public a_2 c(AdListener listener) {
            adListener = listener;
            return this;
        }

        public a_2 d(j3.b_2 options) {
            return this;
        }

        public f_2 a() {
            return new f_2(nativeListener, adListener);
        }
    }
}

package j3;

import ads.w_2;

/**
 * Stand-in for the mobile-ads SDK's NativeAdOptions (not served): a_2 its builder (h video
 * options, c AdChoices placement).
 */
public final class b_2 {
    public static final class a_2 {
        public a_2 h(w_2 videoOptions) {
            return this;
        }

        public a_2 c(int placement) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}

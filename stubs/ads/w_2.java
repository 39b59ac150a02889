package ads;

/**
 * Stand-in for the mobile-ads SDK's VideoOptions (not served): a_2 its builder, b() start muted.
 */
public final class w_2 {
    public static final class a_2 {
        public a_2 b(boolean startMuted) {
            return this;
        }

        public w_2 a() {
            return new w_2();
        }
    }
}

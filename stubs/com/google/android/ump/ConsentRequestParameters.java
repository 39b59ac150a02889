package p4;

/**
 * Stand-in for the consent library's ConsentRequestParameters (not served): a_2 its builder.
 */
public final class d_2 {
    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}

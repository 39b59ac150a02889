package p1;

/**
 * Stand-in for Play Billing's QueryPurchasesParams (not served): a() its builder (b product type).
 */
public final class g_2 {
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Product type ignored, unlike Play Billing.
         */
        public Builder b(String productType) {
            return this;
        }

        public g_2 a() {
            return new g_2();
        }
    }
}

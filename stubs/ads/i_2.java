package ads;

/**
 * Stand-in for the mobile-ads SDK's AdValue (not served): a() currency, b() precision, c() micros.
 * The stand-in reports no revenue, so none is ever made.
 */
public final class i_2 {
    private final String currency;
    private final int precision;
    private final long micros;

    i_2(String currency, int precision, long micros) {
        this.currency = currency;
        this.precision = precision;
        this.micros = micros;
    }

    public String a() {
        return currency;
    }

    public int b() {
        return precision;
    }

    public long c() {
        return micros;
    }
}

package p4;

/**
 * Stand-in for the consent library's FormError (not served): a() code, b() message. The stand-in
 * never fails, so none is made.
 */
public final class e_2 {
    private final int code;
    private final String message;

    e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}

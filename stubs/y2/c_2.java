package y2;

/**
 * Stand-in for the mobile-ads SDK's OnInitializationCompleteListener (not served).
 */
public interface c_2 {
    void a(b_2 status);
}

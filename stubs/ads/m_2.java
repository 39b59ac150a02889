package ads;

/**
 * Stand-in for the mobile-ads SDK's FullScreenContentCallback (not served): b() dismissed,
 * c() failed to show, e() shown.
 */
public abstract class m_2 {
    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void e() {
    }
}

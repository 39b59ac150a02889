package ads;

/**
 * Stand-in for the mobile-ads SDK's OnPaidEventListener (not served); never called by the stand-ins.
 */
public interface q_2 {
    void a(i_2 adValue);
}

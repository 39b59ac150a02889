package y2;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the mobile-ads SDK's InitializationStatus (not served): a() the adapter states.
 */
public final class b_2 {
    public Map<String, Object> a() {
        return Collections.emptyMap();
    }
}

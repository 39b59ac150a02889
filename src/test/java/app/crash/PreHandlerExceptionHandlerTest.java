/*
 * Finds PreHandlerExceptionHandler through ServiceLoader, the way kotlinx coroutines discovers
 * CoroutineExceptionHandler services, then checks its key and calls it once. The test passes only
 * if handleException returns normally.
 */
package app.crash;

import static org.junit.Assert.*;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ServiceLoader;

@RunWith(RobolectricTestRunner.class)
public class PreHandlerExceptionHandlerTest {

    @Test
    public void registeredForCoroutinesAndQuietOnSdk35() {
        CoroutineExceptionHandler found = null;
        // Keeps the last matching instance; if none is found, the next assert fails.
        for (CoroutineExceptionHandler h : ServiceLoader.load(CoroutineExceptionHandler.class, getClass().getClassLoader())) {
            if (h instanceof PreHandlerExceptionHandler) found = h;
        }
        assertNotNull(found);
        assertSame(CoroutineExceptionHandler.Key, found.getKey());
        // SDK 35: nothing is handed on and nothing is thrown
        found.handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException("boom"));
    }
}

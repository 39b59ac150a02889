/*
 * Checks IObjectWrapper.Stub.asInterface. A local stub's binder gives back the stub itself, a
 * plain Binder is wrapped in an ObjectWrapperProxy that keeps that binder, and null gives null.
 */
package dynamic;

import static org.junit.Assert.*;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IObjectWrapperTest {

    @Test
    public void asInterfaceGivesLocalObjectProxyOrNull() {
        IObjectWrapper local = new IObjectWrapper.Stub() { };
        assertSame(local, IObjectWrapper.Stub.asInterface(local.asBinder()));
        Binder remote = new Binder();
        IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());
        assertNull(IObjectWrapper.Stub.asInterface(null));
    }
}

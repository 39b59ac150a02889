/*
 * Base for in-process binder stubs: the constructor registers the subclass's descriptor with
 * attachInterface, and asBinder hands back the stub itself.
 */
package common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder that answers queryLocalInterface(descriptor) with itself.
 */
public class BaseStub extends Binder implements IInterface {

    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import common.BaseStub;

public interface IObjectWrapper extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends BaseStub implements IObjectWrapper {

        /**
         * Construct the stub for the IObjectWrapper descriptor.
         */
        public Stub() {
            // This descriptor must match the one queried in asInterface.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Cast an IBinder object into an IObjectWrapper interface, generating a proxy
         * if needed.
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            // A null binder gives null, not a proxy.
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A binder from the same process returns its local object directly. Any other binder
            // is wrapped in a proxy.
            if (iInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) iInterface;
            } else {
                return new ObjectWrapperProxy(binder);
            }
        }
    }
}

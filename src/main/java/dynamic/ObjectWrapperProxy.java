/*
 * Client-side holder of a remote IBinder, returned unchanged from asBinder when the wrapper is
 * passed back over binder.
 */
package dynamic;

import android.os.IBinder;

/**
 * Stands for an IObjectWrapper held behind another process's binder.
 */
final class ObjectWrapperProxy implements IObjectWrapper {

    private final IBinder remote;

    ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

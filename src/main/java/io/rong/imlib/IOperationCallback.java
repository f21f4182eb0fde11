package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports the outcome of an operation that returns no value.
 */
public interface IOperationCallback extends IInterface {
    void onComplete() throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IOperationCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IOperationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOperationCallback asInterface(IBinder obj) {
            return obj == null ? null : (IOperationCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

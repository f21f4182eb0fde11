package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports an operation with a process code, or a failure code with extra error data.
 */
public interface IOperationCallbackEx extends IInterface {
    void onComplete(int processCode) throws RemoteException;

    void onFailure(int errorCode, String errorData) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IOperationCallbackEx {
        private static final String DESCRIPTOR = "io.rong.imlib.IOperationCallbackEx";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOperationCallbackEx asInterface(IBinder obj) {
            return obj == null ? null : (IOperationCallbackEx) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

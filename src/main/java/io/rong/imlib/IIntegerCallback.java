package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports one int result, or a failure code.
 */
public interface IIntegerCallback extends IInterface {
    void onComplete(int value) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IIntegerCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IIntegerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIntegerCallback asInterface(IBinder obj) {
            return obj == null ? null : (IIntegerCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

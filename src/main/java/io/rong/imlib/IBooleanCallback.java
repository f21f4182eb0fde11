package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports one boolean result, or a failure code.
 */
public interface IBooleanCallback extends IInterface {
    void onComplete(boolean value) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IBooleanCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IBooleanCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBooleanCallback asInterface(IBinder obj) {
            return obj == null ? null : (IBooleanCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

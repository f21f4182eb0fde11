package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports one string result, or a failure code.
 */
public interface IStringCallback extends IInterface {
    void onComplete(String value) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IStringCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IStringCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStringCallback asInterface(IBinder obj) {
            return obj == null ? null : (IStringCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

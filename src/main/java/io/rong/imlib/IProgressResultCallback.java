package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Delivers a list result in batches through onNext, then onComplete; or a failure code.
 * The caller may reuse the list after onNext returns, so a receiver must copy it.
 */
public interface IProgressResultCallback extends IInterface {
    void onNext(List list) throws RemoteException;

    void onComplete() throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IProgressResultCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IProgressResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProgressResultCallback asInterface(IBinder obj) {
            return obj == null ? null : (IProgressResultCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

/**
 * Reports one result wrapped in a RemoteModelWrap, or a failure code.
 */
public interface IResultCallback extends IInterface {
    void onComplete(RemoteModelWrap model) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IResultCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultCallback asInterface(IBinder obj) {
            return obj == null ? null : (IResultCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

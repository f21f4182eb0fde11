package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.PagingQueryResult;

/**
 * Reports one page of a paged query, or a failure code.
 */
public interface IPageResultCallback extends IInterface {
    void onComplete(PagingQueryResult result) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IPageResultCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IPageResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPageResultCallback asInterface(IBinder obj) {
            return obj == null ? null : (IPageResultCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

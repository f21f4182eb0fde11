package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Delivers a key/value map in batches through onProgress, then onComplete; or an error code.
 * The caller may reuse the map after onProgress returns, so a receiver must copy it.
 */
public interface IDataByBatchListener extends IInterface {
    void onProgress(Map data) throws RemoteException;

    void onComplete() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IDataByBatchListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IDataByBatchListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataByBatchListener asInterface(IBinder obj) {
            return obj == null ? null : (IDataByBatchListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports the progress and the saved path of a media download, a failure code, or its cancel.
 */
public interface IDownloadMediaCallback extends IInterface {
    void onComplete(String path) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    void onCanceled() throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IDownloadMediaCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IDownloadMediaCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadMediaCallback asInterface(IBinder obj) {
            return obj == null ? null : (IDownloadMediaCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

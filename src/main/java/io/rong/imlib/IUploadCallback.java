package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports the progress and the remote URL of a media upload, or a failure code.
 */
public interface IUploadCallback extends IInterface {
    void onComplete(String url) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IUploadCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IUploadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUploadCallback asInterface(IBinder obj) {
            return obj == null ? null : (IUploadCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

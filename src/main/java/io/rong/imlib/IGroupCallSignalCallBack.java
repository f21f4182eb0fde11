package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reports the outcome of a group call signal request.
 */
public interface IGroupCallSignalCallBack extends IInterface {
    void onSuccess(String groupId, String signalInfo) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IGroupCallSignalCallBack {
        private static final String DESCRIPTOR = "io.rong.imlib.IGroupCallSignalCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGroupCallSignalCallBack asInterface(IBinder obj) {
            return obj == null ? null : (IGroupCallSignalCallBack) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Reports the outcome of a subscribe or unsubscribe request; on failure, the user ids that failed.
 */
public interface ISubscribeEventCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError(int errorCode, List<String> failedUserIds) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements ISubscribeEventCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.ISubscribeEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISubscribeEventCallback asInterface(IBinder obj) {
            return obj == null ? null : (ISubscribeEventCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

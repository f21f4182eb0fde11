package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Reports the outcome of a profile update; on failure, the profile keys that were rejected.
 */
public interface IUpdateUserProfileCallback extends IInterface {
    void onCallback() throws RemoteException;

    void onFail(int errorCode, List<String> invalidKeys) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IUpdateUserProfileCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IUpdateUserProfileCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateUserProfileCallback asInterface(IBinder obj) {
            return obj == null ? null : (IUpdateUserProfileCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Carries the engine's connection status codes from the service to the client. */
public interface IConnectionStatusListener extends IInterface {
    void onChanged(int status) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IConnectionStatusListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IConnectionStatusListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionStatusListener asInterface(IBinder obj) {
            return obj == null
                    ? null
                    : (IConnectionStatusListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

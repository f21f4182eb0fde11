package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Delivers received group call signals.
 */
public interface IGroupCallSignalListener extends IInterface {
    void onCallSignalReceived(Map message) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IGroupCallSignalListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IGroupCallSignalListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGroupCallSignalListener asInterface(IBinder obj) {
            return obj == null ? null : (IGroupCallSignalListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

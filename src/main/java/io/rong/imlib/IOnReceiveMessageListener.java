package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

/**
 * Hands each received message from the service to the client, with how many are still to come
 * and whether it came from the offline queue.
 */
public interface IOnReceiveMessageListener extends IInterface {
    void onReceived(Message message, int left, boolean offline, boolean hasPackage, int cmdLeft)
            throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IOnReceiveMessageListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IOnReceiveMessageListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnReceiveMessageListener asInterface(IBinder obj) {
            return obj == null ? null : (IOnReceiveMessageListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

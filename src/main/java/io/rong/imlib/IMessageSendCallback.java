package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

/**
 * Reports a send: the message once stored, then once the server took it, or the failure code.
 */
public interface IMessageSendCallback extends IInterface {
    void onAttached(Message message) throws RemoteException;

    void onSuccess(Message message) throws RemoteException;

    void onError(Message message, int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IMessageSendCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IMessageSendCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageSendCallback asInterface(IBinder obj) {
            return obj == null ? null : (IMessageSendCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

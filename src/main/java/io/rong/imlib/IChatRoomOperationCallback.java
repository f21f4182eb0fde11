package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

/**
 * Reports a chat room operation: its code and an optional wrapped result, or a failure code.
 */
public interface IChatRoomOperationCallback extends IInterface {
    void onComplete(int code, RemoteModelWrap model) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IChatRoomOperationCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IChatRoomOperationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IChatRoomOperationCallback asInterface(IBinder obj) {
            return obj == null ? null : (IChatRoomOperationCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

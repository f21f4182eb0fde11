package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

/**
 * Reports chat room history: the wrapped message list (may be null) and the sync time, or a failure code.
 */
public interface IChatRoomHistoryMessageCallback extends IInterface {
    void onComplete(RemoteModelWrap model, long syncTime) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IChatRoomHistoryMessageCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IChatRoomHistoryMessageCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IChatRoomHistoryMessageCallback asInterface(IBinder obj) {
            return obj == null ? null : (IChatRoomHistoryMessageCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

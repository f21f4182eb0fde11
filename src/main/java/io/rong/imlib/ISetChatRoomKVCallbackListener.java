package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Reports the outcome of setting or deleting chat room entries; on failure, the keys that failed.
 */
public interface ISetChatRoomKVCallbackListener extends IInterface {
    void onSuccess() throws RemoteException;

    void onError(int errorCode, Map failedKeys) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements ISetChatRoomKVCallbackListener {
        private static final String DESCRIPTOR = "io.rong.imlib.ISetChatRoomKVCallbackListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISetChatRoomKVCallbackListener asInterface(IBinder obj) {
            return obj == null ? null : (ISetChatRoomKVCallbackListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

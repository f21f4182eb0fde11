package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import io.rong.imlib.model.ChatroomKVChangeInfo;

import java.util.Map;

/**
 * Chat room key/value events: changes, the end of a sync, and batched updates and removals.
 */
public interface KVStatusDataByBatchListener extends IInterface {
    void onChatRoomKVChanged(String chatRoomId, ChatroomKVChangeInfo[] changeInfos) throws RemoteException;

    void onDataSync(String chatRoomId) throws RemoteException;

    void onProgressDataChange(Map data) throws RemoteException;

    void onCompleteDataChange(String chatRoomId) throws RemoteException;

    void onProgressDataRemove(Map data) throws RemoteException;

    void onCompleteDataRemove(String chatRoomId) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements KVStatusDataByBatchListener {
        private static final String DESCRIPTOR = "io.rong.imlib.KVStatusDataByBatchListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static KVStatusDataByBatchListener asInterface(IBinder obj) {
            return obj == null ? null : (KVStatusDataByBatchListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

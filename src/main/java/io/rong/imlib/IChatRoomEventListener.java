package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Tells the client that a chat room was destroyed, and how.
 */
public interface IChatRoomEventListener extends IInterface {
    void onDestroyed(String roomId, int type) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IChatRoomEventListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IChatRoomEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IChatRoomEventListener asInterface(IBinder obj) {
            return obj == null ? null : (IChatRoomEventListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

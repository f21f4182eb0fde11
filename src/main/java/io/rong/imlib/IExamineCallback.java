package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Reports an operation that the server may examine: a process code, or a failure code with
 * the rejected fields.
 */
public interface IExamineCallback extends IInterface {
    void onComplete(int processCode) throws RemoteException;

    void onFailure(int errorCode, List<String> errorData) throws RemoteException;

    /** Local binder: the service runs in the app's process, so no Proxy is needed. */
    abstract class Stub extends Binder implements IExamineCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.IExamineCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExamineCallback asInterface(IBinder obj) {
            return obj == null ? null : (IExamineCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

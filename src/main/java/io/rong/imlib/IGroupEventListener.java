/*
 * Defines a callback contract for group events and carries it between processes over Android
 * Binder. A caller holding an IBinder gets a Proxy from Stub.asInterface. Each Proxy method
 * flattens its arguments into a Parcel in a fixed order and sends them under a per-method
 * transaction code. On the receiving side Stub.onTransact matches that code, reads the same fields
 * back in the same order and calls the matching method on the concrete Stub subclass. If a
 * transaction is not handled and a fallback was registered through setDefaultImpl, the Proxy calls
 * that fallback instead; Default supplies a listener that does nothing.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.GroupApplicationInfo;
import io.rong.imlib.model.GroupInfo;
import io.rong.imlib.model.GroupMemberInfo;

import java.util.List;

/**
 * Each method is one event callback that may cross a process boundary, so every one declares
 * RemoteException for calls that fail during the Binder transaction.
 */
public interface IGroupEventListener extends IInterface {


    /**
     * Sent as TRANSACTION_onGroupOperation; operatorInfo and groupInfo travel behind a presence
     * flag, so the receiver gets null when the sender passed null, and memberInfos is written as a
     * typed list that reads back as null when null was sent.
     */
    void onGroupOperation(
            String groupId,
            GroupMemberInfo operatorInfo,
            GroupInfo groupInfo,
            int operationType,
            List<GroupMemberInfo> memberInfos,
            long operationTime) throws RemoteException;

    /**
     * Sent as TRANSACTION_onGroupInfoChanged; it takes no groupId argument, groupInfo and
     * operatorInfo may arrive as null, and updateKeys is sent as a string list.
     */
    void onGroupInfoChanged(
            GroupMemberInfo operatorInfo,
            GroupInfo groupInfo,
            List<String> updateKeys,
            long operationTime) throws RemoteException;

    /**
     * Sent as TRANSACTION_onGroupMemberInfoChanged; both nOperatorInfo and nMemberInfo are
     * independently nullable on arrival.
     */
    void onGroupMemberInfoChanged(
            String groupId,
            GroupMemberInfo nOperatorInfo,
            GroupMemberInfo nMemberInfo,
            long operationTime) throws RemoteException;

    /**
     * Sent as TRANSACTION_onGroupApplicationEvent with a single nullable argument.
     */
    void onGroupApplicationEvent(GroupApplicationInfo info) throws RemoteException;

    /**
     * Carries only plain values; groupRemark and groupId go through writeString, so a null string
     * also arrives as null.
     */
    void onGroupRemarkChangedSync(String groupId, int operationType, String groupRemark, long operationTime) throws RemoteException;

    /**
     * followIds is written with writeStringList, so the implementation may receive null as well as
     * an empty list.
     */
    void onGroupFollowsChangedSync(String groupId, int operationType, List<String> followIds, long operationTime) throws RemoteException;

    /**
     * Receiving side: a concrete subclass implements the six callbacks, and an instance of it is
     * the Binder object handed to other processes.
     */
    abstract class Stub extends Binder implements IGroupEventListener {

        /**
         * Written first in every request and checked by enforceInterface; it also keys the
         * same-process lookup in asInterface, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "io.rong.imlib.IGroupEventListener";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method, for example
         * onGroupApplicationEvent is FIRST_CALL_TRANSACTION + 3; Proxy sends and onTransact
         * matches these same constants, so renumbering on only one side would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_onGroupOperation = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onGroupInfoChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onGroupMemberInfoChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onGroupApplicationEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onGroupRemarkChangedSync = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGroupFollowsChangedSync = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Cast an IBinder object into an io.rong.imlib.IGroupEventListener interface,
         * generating a proxy if needed.
         */
        public static IGroupEventListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process Binder yields the Stub itself, so calls go straight to the
            // implementation without any parceling; a remote Binder returns null here, and both
            // that and a non-matching local interface fall through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGroupEventListener))) {
                return ((IGroupEventListener) iin);
            }
            // A fresh Proxy is built on each call; nothing is cached.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read fields in exactly the order the matching Proxy method wrote
            // them, because a Parcel carries no field names; one missing or extra read shifts
            // every later value.
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGroupOperation: {
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // when it differs from DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String groupId = data.readString();
                    GroupMemberInfo operatorInfo;
                    // Presence flag: the proxy writes 1 followed by the object, or 0 alone, so 0
                    // maps to null and any nonzero value means an object follows.
                    if (0 != data.readInt()) {
                        operatorInfo = GroupMemberInfo.CREATOR.createFromParcel(data);
                    } else {
                        operatorInfo = null;
                    }
                    GroupInfo groupInfo;
                    if (0 != data.readInt()) {
                        groupInfo = GroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        groupInfo = null;
                    }
                    int operationType = data.readInt();
                    // Returns null when the sender wrote a null list, so the implementation must
                    // accept a null memberInfos.
                    List<GroupMemberInfo> memberInfos = data.createTypedArrayList(GroupMemberInfo.CREATOR);
                    long operationTime = data.readLong();
                    this.onGroupOperation(groupId, operatorInfo, groupInfo, operationType, memberInfos, operationTime);
                    // Writes the success header that reply.readException in the proxy consumes; it
                    // is reached only when the callback returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    GroupMemberInfo operatorInfo;
                    if (0 != data.readInt()) {
                        operatorInfo = GroupMemberInfo.CREATOR.createFromParcel(data);
                    } else {
                        operatorInfo = null;
                    }
                    GroupInfo groupInfo;
                    if (0 != data.readInt()) {
                        groupInfo = GroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        groupInfo = null;
                    }
                    // Same null rule as typed lists: a null updateKeys on the sending side arrives
                    // as null.
                    List<String> updateKeys = data.createStringArrayList();
                    long operationTime = data.readLong();
                    this.onGroupInfoChanged(operatorInfo, groupInfo, updateKeys, operationTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupMemberInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String groupId = data.readString();
                    GroupMemberInfo nOperatorInfo;
                    if (0 != data.readInt()) {
                        // Operator and member each have their own flag, so either can be null
                        // without affecting the other.
                        nOperatorInfo = GroupMemberInfo.CREATOR.createFromParcel(data);
                    } else {
                        nOperatorInfo = null;
                    }
                    GroupMemberInfo nMemberInfo;
                    if (0 != data.readInt()) {
                        nMemberInfo = GroupMemberInfo.CREATOR.createFromParcel(data);
                    } else {
                        nMemberInfo = null;
                    }
                    long operationTime = data.readLong();
                    this.onGroupMemberInfoChanged(groupId, nOperatorInfo, nMemberInfo, operationTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupApplicationEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    GroupApplicationInfo info;
                    if (0 != data.readInt()) {
                        // The flag is read before the object, matching the 1-or-0 write in the
                        // proxy.
                        info = GroupApplicationInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    this.onGroupApplicationEvent(info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupRemarkChangedSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String groupId = data.readString();
                    int operationType = data.readInt();
                    // groupRemark is read between operationType and operationTime, mirroring the
                    // proxy's write order.
                    String groupRemark = data.readString();
                    long operationTime = data.readLong();
                    this.onGroupRemarkChangedSync(groupId, operationType, groupRemark, operationTime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupFollowsChangedSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String groupId = data.readString();
                    int operationType = data.readInt();
                    // A null followIds written by the proxy comes back as null here.
                    List<String> followIds = data.createStringArrayList();
                    long operationTime = data.readLong();
                    this.onGroupFollowsChangedSync(groupId, operationType, followIds, operationTime);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above, including any added on only one side, go to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Sending side: wraps a remote IBinder and turns each callback into one blocking
         * transaction; the Binder is its only per-instance state.
         */
        private static class Proxy implements IGroupEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same token the stub checks, for callers that want to identify this
             * interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void onGroupOperation(String groupId, GroupMemberInfo operatorInfo, GroupInfo groupInfo, int operationType, List<GroupMemberInfo> memberInfos, long operationTime) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, so they
                // are recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    // Writes 1 then the object, or 0 alone, so the stub can rebuild null; flag 0
                    // passed to writeToParcel requests no special write options.
                    if (operatorInfo != null) {
                        data.writeInt(1);
                        operatorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (groupInfo != null) {
                        data.writeInt(1);
                        groupInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(operationType);
                    // Records the list size, or a null marker, then each element, which
                    // createTypedArrayList on the stub reverses.
                    data.writeTypedList(memberInfos);
                    data.writeLong(operationTime);
                    // Flags 0 makes this a two-way call that waits until the stub has run and
                    // filled reply; a false status means the remote side did not handle the code.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupOperation, data, reply, 0);
                    // Only an unhandled code with a registered fallback goes to getDefaultImpl;
                    // the early return skips reading reply, which holds nothing from the stub.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupOperation(groupId, operatorInfo, groupInfo, operationType, memberInfos, operationTime);
                        return;
                    }
                    // Rethrows an exception the stub reported in reply; on success it only
                    // consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupInfoChanged(GroupMemberInfo operatorInfo, GroupInfo groupInfo, List<String> updateKeys, long operationTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This method writes no groupId, so its first field after the token is the
                    // operator flag, matching onTransact.
                    if (operatorInfo != null) {
                        data.writeInt(1);
                        operatorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (groupInfo != null) {
                        data.writeInt(1);
                        groupInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null updateKeys is encoded so the stub reads back null, and an empty list
                    // stays empty.
                    data.writeStringList(updateKeys);
                    data.writeLong(operationTime);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupInfoChanged, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupInfoChanged(operatorInfo, groupInfo, updateKeys, operationTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupMemberInfoChanged(String groupId, GroupMemberInfo nOperatorInfo, GroupMemberInfo nMemberInfo, long operationTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(groupId);
                    // Two separate flags keep operator and member independently nullable.
                    if (nOperatorInfo != null) {
                        data.writeInt(1);
                        nOperatorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (nMemberInfo != null) {
                        data.writeInt(1);
                        nMemberInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(operationTime);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupMemberInfoChanged, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupMemberInfoChanged(groupId, nOperatorInfo, nMemberInfo, operationTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupApplicationEvent(GroupApplicationInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single argument still needs its presence flag, since the stub always
                    // reads an int first.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same two-way call and fallback rule as the other methods.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupApplicationEvent, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupApplicationEvent(info);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupRemarkChangedSync(String groupId, int operationType, String groupRemark, long operationTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Plain values need no flags; order here must match the stub's reads exactly.
                    data.writeString(groupId);
                    data.writeInt(operationType);
                    data.writeString(groupRemark);
                    data.writeLong(operationTime);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupRemarkChangedSync, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupRemarkChangedSync(groupId, operationType, groupRemark, operationTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupFollowsChangedSync(String groupId, int operationType, List<String> followIds, long operationTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // groupId first, then operationType, followIds and operationTime, which is the
                    // order the stub reads.
                    data.writeString(groupId);
                    data.writeInt(operationType);
                    data.writeStringList(followIds);
                    data.writeLong(operationTime);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onGroupFollowsChangedSync, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupFollowsChangedSync(groupId, operationType, followIds, operationTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Fallback shared by every Proxy in the process, set through setDefaultImpl and read
             * through getDefaultImpl.
             */
            public static IGroupEventListener sDefaultImpl;
        }

        /**
         * Sets the fallback used when a remote transaction is not handled; may be set only once.
         */
        public static boolean setDefaultImpl(IGroupEventListener impl) {
            // A second registration throws even when it passes the same object, so the fallback
            // cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl returns false and leaves the field unset, so a later call can still
            // register one.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds; each Proxy method checks for null before
         * using it.
         */
        public static IGroupEventListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }


    /**
     * default impl
     */
    class Default implements IGroupEventListener {
        /**
         * Every callback here has an empty body, so a Default instance accepts and discards each
         * event without throwing.
         */
        @Override
        public void onGroupOperation(String groupId, GroupMemberInfo operatorInfo, GroupInfo groupInfo, int operationType, List<GroupMemberInfo> memberInfos, long operationTime) throws RemoteException {

        }

        @Override
        public void onGroupInfoChanged(GroupMemberInfo operatorInfo, GroupInfo groupInfo, List<String> updateKeys, long operationTime) throws RemoteException {

        }

        @Override
        public void onGroupMemberInfoChanged(String groupId, GroupMemberInfo nOperatorInfo, GroupMemberInfo nMemberInfo, long operationTime) throws RemoteException {

        }

        @Override
        public void onGroupApplicationEvent(GroupApplicationInfo info) throws RemoteException {

        }

        @Override
        public void onGroupRemarkChangedSync(String groupId, int operationType, String groupRemark, long operationTime) throws RemoteException {

        }

        @Override
        public void onGroupFollowsChangedSync(String groupId, int operationType, List<String> followIds, long operationTime) throws RemoteException {

        }

        /**
         * Returns null rather than a Binder, so a Default has nothing to pass across processes and
         * suits in-process use, such as the fallback given to setDefaultImpl.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

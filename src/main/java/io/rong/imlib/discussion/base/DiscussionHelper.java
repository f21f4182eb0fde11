/*
 * Turns each discussion operation into one IPC call. A method builds a fresh HashMap of its
 * arguments plus the callback under "callback", and doMethod hands that map with a MethodKey
 * action to RongCoreClient. The methods return nothing, so the passed callback is the caller's
 * only channel for an outcome. A RemoteException goes straight to the caller.
 */
package io.rong.imlib.discussion.base;

import android.os.RemoteException;

import io.rong.imlib.IOperationCallback;
import io.rong.imlib.IResultCallback;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caller side of the IPC. It packs the arguments into a map keyed by the names
 * DiscussionExtensionIPCModule reads, and sends it under that module's class name.
 */
class DiscussionHelper {

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the single
     * instance lazily and only once, without locking.
     */
    private static class SingletonHolder {
        static DiscussionHelper sInstance = new DiscussionHelper();
    }

    public static DiscussionHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    public void getDiscussion(String id, IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("callback", callback);
        doMethod(MethodKey.Method_GetDiscussion, param);
    }

    /**
     * The list goes as a copy: the service side removes the current user from it in place.
     */
    public void createDiscussion(String name, List<String> userIds, IResultCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        // A null userIds list throws NullPointerException here, before any IPC is made.
        param.put("userIds", new ArrayList<>(userIds));
        param.put("callback", callback);
        doMethod(MethodKey.Method_CreateDiscussion, param);
    }

    public void setDiscussionName(String id, String name, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("name", name);
        param.put("callback", callback);
        doMethod(MethodKey.Method_SetDiscussionName, param);
    }

    public void addMemberToDiscussion(String id, List<String> userIds, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        // Unlike createDiscussion, this puts the caller's list in as it is, without copying it.
        param.put("userIds", userIds);
        param.put("callback", callback);
        doMethod(MethodKey.Method_AddMemberToDiscussion, param);
    }

    public void quitDiscussion(String id, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("callback", callback);
        doMethod(MethodKey.Method_QuitDiscussion, param);
    }

    public void removeDiscussionMember(String id, String userId, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        // This key is the singular "userId", unlike the "userIds" list key of the other member
        // calls.
        param.put("userId", userId);
        param.put("callback", callback);
        doMethod(MethodKey.Method_RemoveDiscussionMember, param);
    }

    public void setDiscussionInviteStatus(String targetId, int status, IOperationCallback callback) throws RemoteException {
        Map<String, Object> param = new HashMap<>();
        param.put("targetId", targetId);
        // The int status is stored boxed as an Integer, and this call keys the conversation as
        // "targetId" rather than "id".
        param.put("status", status);
        param.put("callback", callback);
        doMethod(MethodKey.Method_SetDiscussionInviteStatus, param);
    }

    private void doMethod(String action, Map<String, Object> param) throws RemoteException {
        // The module name is taken from the class rather than written out, so it follows
        // DiscussionExtensionIPCModule if that class is renamed or moved.
        RongCoreClient.getInstance().doMethod(DiscussionExtensionIPCModule.class.getName(), action, param);
    }
}

/*
 * Declares the callbacks an extension module implements: setup with a context and app key, a
 * service handler with the client's receive listener, login, connection-status and message events,
 * logout, disconnect and destroy. It also hands back the message content classes it supplies, with
 * ordinary and command types in separate lists.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/** The app-side half of an extension module, loaded by ModuleManager. */
public interface IMLibExtensionModule {
    void onCreate(Context context, String appKey);

    void onServiceConnected(Context context, IHandler handler,
            IRongCoreListener.OnReceiveMessageListener receiveMessageListener);

    void onLogin(String userId, String token);

    void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status);

    /** True when the module consumed the message. */
    boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft);

    List<Class<? extends MessageContent>> getMessageContentList();

    /**
     * Kept apart from the list above, and both return classes rather than instances, so the module
     * supplies only types.
     */
    List<Class<? extends MessageContent>> getCmdMessageContentList();

    void onLogout();

    void onDisconnect();

    void onDestroy();

    boolean onRequestHardwareResource(HardwareResource.ResourceType type);
}

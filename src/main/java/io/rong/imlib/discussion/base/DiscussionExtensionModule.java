/*
 * Plugs the discussion feature into the IM library's extension-module hooks as a lazily created
 * singleton. Its only active part is getMessageContentList, which names
 * DiscussionNotificationMessage as a message content type. The lifecycle, connection and login
 * hooks are empty, and the module claims no messages, command message types or hardware resources.
 */
package io.rong.imlib.discussion.base;

import android.content.Context;

import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.discussion.message.DiscussionNotificationMessage;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DiscussionExtensionModule implements IMLibExtensionModule {
    private static final String TAG = "DiscussionExtensionModuleManager";

    private DiscussionExtensionModule() {

    }

    private static class SingletonHolder {
        static DiscussionExtensionModule sInstance = new DiscussionExtensionModule();
    }

    public static DiscussionExtensionModule getInstance() {
        return DiscussionExtensionModule.SingletonHolder.sInstance;
    }

    @Override
    public void onCreate(Context context, String appKey) {
    }

    @Override
    public void onServiceConnected(Context context, IHandler iHandler, IRongCoreListener.OnReceiveMessageListener receiveMessageListener) {
    }

    @Override
    public void onLogin(String userId, String token) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
    }

    /**
     * Returns false for every message, so discussion notifications are not acted on in this hook.
     */
    @Override
    public boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft) {
        return false;
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // A fresh mutable list is built on each call, holding that single class.
        List<Class<? extends MessageContent>> messageList = new ArrayList<Class<? extends MessageContent>>();
        messageList.add(DiscussionNotificationMessage.class);
        return messageList;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        // emptyList is immutable, so a caller cannot add command types to the returned list.
        return Collections.emptyList();
    }

    @Override
    public boolean onRequestHardwareResource(HardwareResource.ResourceType type) {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}

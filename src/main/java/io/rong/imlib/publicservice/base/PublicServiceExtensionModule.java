/*
 * Plugs the public service feature into the IM library as an extension module whose only active
 * part is declaring message types. getMessageContentList names the three message content classes
 * this module contributes: multi-rich content, rich content and command messages. The
 * command-message list is empty. Every lifecycle and connection hook has an empty body, and the
 * two boolean hooks answer false without reading their input, so the module keeps no state.
 */
package io.rong.imlib.publicservice.base;

import android.content.Context;

import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.message.PublicServiceCommandMessage;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PublicServiceExtensionModule implements IMLibExtensionModule {
    private static final String TAG = "PublicServiceExtensionModuleManager";

    /**
     * Holder idiom: the instance is built on the first getInstance call, once, under class
     * initialisation.
     */
    private static class SingletonHolder {
        static PublicServiceExtensionModule sInstance = new PublicServiceExtensionModule();
    }

    public static PublicServiceExtensionModule getInstance() {
        return SingletonHolder.sInstance;
    }

    private PublicServiceExtensionModule() { }

    @Override
    public void onCreate(Context context, String appKey) { }

    @Override
    public void onServiceConnected(Context context, IHandler handler, IRongCoreListener.OnReceiveMessageListener listener) { }

    @Override
    public void onLogin(String userId, String token) { }

    @Override
    public boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft) {
        // Answers false for every message without reading message, left, offline or cmdLeft.
        return false;
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // A new ArrayList is built on every call, so a caller that changes the list it got does
        // not affect later results.
        List<Class<? extends MessageContent>> messageList = new ArrayList<>();
        messageList.add(PublicServiceMultiRichContentMessage.class);
        messageList.add(PublicServiceRichContentMessage.class);
        messageList.add(PublicServiceCommandMessage.class);
        return messageList;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        // Collections.emptyList() is immutable, so a caller that tries to add to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) { }

    @Override
    public void onLogout() { }

    @Override
    public void onDisconnect() { }

    @Override
    public void onDestroy() { }

    @Override
    public boolean onRequestHardwareResource(HardwareResource.ResourceType type) {
        // Answers false for every resource type.
        return false;
    }

}

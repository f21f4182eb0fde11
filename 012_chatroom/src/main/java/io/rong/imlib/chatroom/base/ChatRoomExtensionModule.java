/*
 * Connects the chat room module to the IM library's lifecycle and incoming message stream. It
 * declares the message content classes the module handles. It passes member-action messages to the
 * member listener held by RongChatRoomClient, on the main thread. When the connection reaches
 * CONNECTED it rejoins cached rooms, and on both logout and disconnect it calls
 * RongChatRoomClientImpl.onDisconnect. onServiceConnected initializes the internal client
 * implementation.
 */
package io.rong.imlib.chatroom.base;

import android.content.Context;

import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.chatroom.message.ChatRoomKVNotiMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberActionMessage;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
public class ChatRoomExtensionModule implements IMLibExtensionModule {
    private static final String TAG = "ChatRoomExtensionModuleManager";

    private static class SingletonHolder {
        static ChatRoomExtensionModule sInstance = new ChatRoomExtensionModule();
    }

    public static ChatRoomExtensionModule getInstance() {
        return ChatRoomExtensionModule.SingletonHolder.sInstance;
    }

    private ChatRoomExtensionModule() {
    }

    @Override
    public void onCreate(Context context, String appKey) {
    }

    @Override
    public void onLogin(String token, String handShake) {
    }

    /**
     * Returns true for every ChatRoomMemberActionMessage, whether or not a listener is set or the
     * member list is empty, and false for any other content. leftMessageCount, isOffline and
     * currentChainSize are not read.
     */
    @Override
    public boolean onReceiveMessage(
            final Message message,
            int leftMessageCount,
            boolean isOffline,
            int currentChainSize) {
        if (message.getContent() instanceof ChatRoomMemberActionMessage) {
            // With no listener registered, the message is still claimed but nothing is posted.
            if (RongChatRoomClient.getChatRoomMemberListener() == null) {
                return true;
            }
            ChatRoomMemberActionMessage memberChangeMessage = (ChatRoomMemberActionMessage) message.getContent();
            final List<ChatRoomMemberAction> chatRoomMemberActions = memberChangeMessage.getChatRoomMembers();
            // A null or empty member list posts nothing.
            if (chatRoomMemberActions != null && !chatRoomMemberActions.isEmpty()) {
                // The listener runs on the main thread. It is looked up again when the task runs,
                // not when the task is posted, and may have been cleared by then.
                ExecutorFactory.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RongChatRoomClient.ChatRoomMemberActionListener listener = RongChatRoomClient.getChatRoomMemberListener();
                        if (listener != null) {
                            listener.onMemberChange(chatRoomMemberActions, message.getTargetId());
                        }
                    }
                });
                return true;
            }
            return true;
        } else return false;
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // Builds a new list on each call holding both content classes; the member-action class
        // also appears in getCmdMessageContentList.
        List<Class<? extends MessageContent>> messageContentList = new ArrayList<>();
        messageContentList.add(ChatRoomKVNotiMessage.class);
        messageContentList.add(ChatRoomMemberActionMessage.class);
        return messageContentList;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        List<Class<? extends MessageContent>> messageContentList = new ArrayList<>();
        messageContentList.add(ChatRoomMemberActionMessage.class);
        return messageContentList;
    }

    /**
     * Only CONNECTED triggers a rejoin; every other status is ignored. The cast throws
     * ClassCastException if RongChatRoomClient.getInstance returns another implementation.
     */
    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        if (status.equals(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            ((RongChatRoomClientImpl) RongChatRoomClient.getInstance()).reJoinChatRoomWithCache();
        }
    }

    /**
     * Logout and disconnect share the same onDisconnect handling.
     */
    @Override
    public void onLogout() {
        ((RongChatRoomClientImpl) RongChatRoomClient.getInstance()).onDisconnect();
    }

    @Override
    public void onDisconnect() {
        ((RongChatRoomClientImpl) RongChatRoomClient.getInstance()).onDisconnect();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Returns false for every resource type.
     */
    @Override
    public boolean onRequestHardwareResource(HardwareResource.ResourceType resourceType) {
        return false;
    }

    /**
     * Ignores its context, stub and listener arguments and only initializes the internal client
     * instance.
     */
    @Override
    public void onServiceConnected(Context context, IHandler stub, IRongCoreListener.OnReceiveMessageListener listener) {
        RongChatRoomClientImpl.getInstanceForInterior().init();
    }
}

/*
 * Connects the chat room feature to the IM library's extension lifecycle. It supplies the chat
 * room message content types and starts RongChatRoomClientImpl when the service connects. Cached
 * rooms are rejoined on every CONNECTED status, and logout and disconnect both go to the client's
 * onDisconnect. onReceiveMessage claims four chat room notification types and turns each into
 * listener callbacks posted to the main handler. Listeners are looked up again inside each posted
 * task, so delivery uses the listeners registered when the task runs, not when the message
 * arrived.
 */
package io.rong.imlib.chatroom.base;

import android.content.Context;

import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.chatroom.message.ChatRoomKVNotiMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberActionMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberBanMessage;
import io.rong.imlib.chatroom.message.ChatRoomMemberBlockMessage;
import io.rong.imlib.chatroom.message.ChatRoomSyncMessage;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.ChatRoomMemberActionModel;
import io.rong.imlib.model.ChatRoomMemberBanEvent;
import io.rong.imlib.model.ChatRoomMemberBlockEvent;
import io.rong.imlib.model.ChatRoomSyncEvent;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The ChatRoom extension module manager.
 * */
public class ChatRoomExtensionModule implements IMLibExtensionModule {

    private static final String TAG = "ChatRoomExtensionModuleManager";

    private static class SingletonHolder {
        /**
         * Created once, on the first getInstance call, through JVM class initialization of the
         * holder.
         */
        static ChatRoomExtensionModule sInstance = new ChatRoomExtensionModule();
    }

    /**
     * Get the singleton object of ChatRoomExtensionModule.
     *
     * @return The singleton object of ChatRoomExtensionModule.
     */
    public static ChatRoomExtensionModule getInstance() {
        return SingletonHolder.sInstance;
    }

    private ChatRoomExtensionModule() {
    }

    /**
     * No setup happens at creation; the chat room client is initialized only in
     * onServiceConnected.
     */
    @Override
    public void onCreate(Context context, String appKey) {

    }

    @Override
    public void onServiceConnected(Context context, IHandler iHandler, IRongCoreListener.OnReceiveMessageListener onReceiveMessageListener) {
        RongChatRoomClientImpl.getInstanceForInterior().init();
    }

    @Override
    public void onLogin(String userId, String token) {
    }

    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        // Only a change to CONNECTED triggers the rejoin of cached rooms; every other status is
        // ignored here, and disconnect handling goes through onLogout and onDisconnect instead.
        if (status.equals(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            ((RongChatRoomClientImpl) RongChatRoomClient.getInstance()).reJoinChatRoomWithCache();
        }
    }

    @Override
    public boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft) {
        // 当Content为聊天室成员变化的通知消息时
        if (message.getContent() instanceof ChatRoomMemberActionMessage) {
            disposeChatRoomMemberActionMessage(message);
            return true;
        }

        // 当Content为聊天室用户被禁言的通知消息时
        if (message.getContent() instanceof ChatRoomMemberBanMessage) {
            disposeChatRoomMemberBanMessage(message);
            return true;
        }

        // 当Content为聊天室用户被封禁的通知消息时
        if (message.getContent() instanceof ChatRoomMemberBlockMessage) {
            disposeChatRoomMemberBlockMessage(message);
            return true;
        }

        // 当Content为聊天室多端同步的通知消息时
        if (message.getContent() instanceof ChatRoomSyncMessage) {
            disposeChatRoomSyncMessage(message);
            return true;
        }

        return false;
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // Returns a new list on each call with all five chat room content types; only four of them
        // are consumed in onReceiveMessage.
        List<Class<? extends MessageContent>> messageContentList = new ArrayList<Class<? extends MessageContent>>();
        messageContentList.add(ChatRoomKVNotiMessage.class);
        messageContentList.add(ChatRoomMemberActionMessage.class);
        messageContentList.add(ChatRoomMemberBanMessage.class);
        messageContentList.add(ChatRoomMemberBlockMessage.class);
        messageContentList.add(ChatRoomSyncMessage.class);
        return messageContentList;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        // Only the member action notice is also returned as a command message type.
        List<Class<? extends MessageContent>> messageContentList = new ArrayList<Class<? extends MessageContent>>();
        messageContentList.add(ChatRoomMemberActionMessage.class);
        return messageContentList;
    }

    /**
     * Logout and disconnect take the same path into the client's onDisconnect; nothing here tells
     * the two apart.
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

    @Override
    public boolean onRequestHardwareResource(HardwareResource.ResourceType resourceType) {
        // This module claims no hardware resource and returns false for every resource type.
        return false;
    }

    /**
     * 派发 ChatRoomMemberActionMessage 消息.
     *
     * @param message 消息
     */
    private void disposeChatRoomMemberActionMessage(final Message message) {
        // Nothing is posted when no member listener is set, or when the message carries a null or
        // empty member list. The listener is read again inside the task because it can be cleared
        // or replaced between post and run.
        if (RongChatRoomClient.getChatRoomMemberListener() == null) {
            return;
        }
        final ChatRoomMemberActionMessage memberChangeMessage = (ChatRoomMemberActionMessage) message.getContent();
        final List<ChatRoomMemberAction> chatRoomMemberActions = memberChangeMessage.getChatRoomMembers();
        if (chatRoomMemberActions == null || chatRoomMemberActions.isEmpty()) {
            return;
        }

        // Call back in main thread.
        ExecutorFactory.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                RongChatRoomClient.ChatRoomMemberActionListener listener = RongChatRoomClient.getChatRoomMemberListener();
                // Each notice reaches the same listener twice: first through the overload taking
                // the member list and target id, then through the model overload, which also
                // carries the member count from the message.
                if (listener != null) {
                    // 1. 旧接口兼容。
                    listener.onMemberChange(chatRoomMemberActions, message.getTargetId());

                    // 2. 新接口返回。
                    ChatRoomMemberActionModel model = new ChatRoomMemberActionModel(message.getTargetId(), chatRoomMemberActions, memberChangeMessage.getMemberCount());
                    listener.onMemberChange(model);
                }
            }
        });
    }

    /**
     * 派发ChatRoomMemberBanMessage消息.
     *
     * @param message 消息
     */
    private void disposeChatRoomMemberBanMessage(final Message message) {
        final ChatRoomMemberBanMessage memberBanMessage = (ChatRoomMemberBanMessage) message.getContent();
        if (memberBanMessage == null) {
            return;
        }
        // The event is built on the receiving thread with every field copied from the message, so
        // the posted task works only from the event.
        final ChatRoomMemberBanEvent event = new ChatRoomMemberBanEvent();
        event.setChatroomId(memberBanMessage.getChatroomId());
        // The ban type is converted before posting; an unknown value gives a null type, and the
        // event is still dispatched.
        event.setBanType(ChatRoomMemberBanEvent.ChatRoomMemberBanType.valueOf(memberBanMessage.getBanType()));
        event.setDurationTime(memberBanMessage.getDurationTime());
        event.setOperateTime(memberBanMessage.getOperateTime());
        event.setUserIdList(memberBanMessage.getUserIdList());
        event.setExtra(memberBanMessage.getExtra());

        // Call back in main thread.
        ExecutorFactory.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener list is fetched when the task runs, so a listener added after the
                // message arrived still receives it. A null list means no callback, and null
                // entries are skipped without stopping the loop.
                List<RongChatRoomClient.ChatRoomNotifyEventListener> allChatRoomNotifyEventListener = RongChatRoomClientImpl.getAllChatRoomNotifyEventListenerForInterior();
                if (allChatRoomNotifyEventListener == null) {
                    return;
                }
                for (RongChatRoomClient.ChatRoomNotifyEventListener listener : allChatRoomNotifyEventListener) {
                    if (listener == null) {
                        continue;
                    }

                    listener.onChatRoomNotifyBan(event);
                }
            }
        });
    }

    /**
     * 派发ChatRoomMemberBlockMessage消息.
     *
     * @param message 消息
     */
    private void disposeChatRoomMemberBlockMessage(final Message message) {
        ChatRoomMemberBlockMessage memberBlockMessage = (ChatRoomMemberBlockMessage) message.getContent();
        if (memberBlockMessage == null) {
            return;
        }
        // Unlike the ban handler, this one also calls removeChatRoomCacheRunnable with the chat
        // room id, on the receiving thread and before posting, so the removal has already happened
        // when onChatRoomNotifyBlock runs.
        final ChatRoomMemberBlockEvent event = new ChatRoomMemberBlockEvent();
        event.setChatroomId(memberBlockMessage.getChatroomId());
        event.setOperateType(ChatRoomMemberBlockEvent.ChatRoomOperateType.valueOf(memberBlockMessage.getOperateType()));
        event.setDurationTime(memberBlockMessage.getDurationTime());
        event.setOperateTime(memberBlockMessage.getOperateTime());
        event.setUserIdList(memberBlockMessage.getUserIdList());
        event.setExtra(memberBlockMessage.getExtra());

        // 清除缓存。
        RongChatRoomClientImpl.getInstanceForInterior().removeChatRoomCacheRunnable(memberBlockMessage.getChatroomId());

        // Call back in main thread.
        ExecutorFactory.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same delivery loop as the ban notice: a fresh list at run time, a null list
                // ignored, null entries skipped, and each listener given onChatRoomNotifyBlock.
                List<RongChatRoomClient.ChatRoomNotifyEventListener> allChatRoomNotifyEventListener = RongChatRoomClientImpl.getAllChatRoomNotifyEventListenerForInterior();
                if (allChatRoomNotifyEventListener == null) {
                    return;
                }
                for (RongChatRoomClient.ChatRoomNotifyEventListener listener : allChatRoomNotifyEventListener) {
                    if (listener == null) {
                        continue;
                    }

                    listener.onChatRoomNotifyBlock(event);
                }
            }
        });
    }

    /**
     * 处理ChatRoomSyncMessage消息.
     *
     * @param message 消息
     */
    private void disposeChatRoomSyncMessage(final Message message) {
        ChatRoomSyncMessage syncMessage = (ChatRoomSyncMessage) message.getContent();
        if (syncMessage == null) {
            return;
        }
        // Builds the sync event fully before posting; unlike the block handler, no cached chat
        // room state is touched here.
        final ChatRoomSyncEvent event = new ChatRoomSyncEvent();
        event.setChatroomId(syncMessage.getChatroomId());
        // Status and reason are converted before posting; an unknown value gives null, and the
        // event is still dispatched.
        event.setStatus(ChatRoomSyncEvent.ChatRoomSyncStatus.valueOf(syncMessage.getStatus()));
        event.setReason(ChatRoomSyncEvent.ChatRoomSyncStatusReason.valueOf(syncMessage.getReason()));
        event.setTime(syncMessage.getTime());
        event.setExtra(syncMessage.getExtra());

        // Call back in main thread.
        ExecutorFactory.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same delivery loop as the ban and block notices, calling
                // onChatRoomNotifyMultiLoginSync on each non-null listener present when the task
                // runs.
                List<RongChatRoomClient.ChatRoomNotifyEventListener> allChatRoomNotifyEventListener = RongChatRoomClientImpl.getAllChatRoomNotifyEventListenerForInterior();
                if (allChatRoomNotifyEventListener == null) {
                    return;
                }
                for (RongChatRoomClient.ChatRoomNotifyEventListener listener : allChatRoomNotifyEventListener) {
                    if (listener == null) {
                        continue;
                    }

                    listener.onChatRoomNotifyMultiLoginSync(event);
                }
            }
        });
    }
}

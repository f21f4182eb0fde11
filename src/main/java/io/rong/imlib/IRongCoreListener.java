package io.rong.imlib;

import android.net.Uri;

import io.rong.common.rlog.RLog;
import io.rong.imlib.model.BlockedMessageInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.GroupMessageDeliverInfo;
import io.rong.imlib.model.GroupMessageDeliverUser;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PrivateMessageDeliverInfo;
import io.rong.imlib.model.ReadReceiptResponseV5;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.UltraGroupChannelChangeTypeInfo;
import io.rong.imlib.model.UltraGroupChannelDisbandedInfo;
import io.rong.imlib.model.UltraGroupChannelUserKickedInfo;
import io.rong.imlib.model.UltraGroupTypingStatusInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Define all meta listeners */
public interface IRongCoreListener {
    /** 将收到的消息及其接收信息（剩余数、是否有包、是否离线）统一转发到四参数回调。 */
    public abstract class OnReceiveMessageWrapperListener implements OnReceiveMessageListener {
        /**
         * This overload is final, so subclasses cannot override it. It forwards with hasPackage
         * and offline both false, so these calls look like a single online delivery to the
         * four-argument callback.
         */
        @Override
        public final boolean onReceived(Message message, int left) {
            return onReceived(message, left, false, false);
        }

        /**
         * Overrides the interface default so that a profile's hasPackage and offline flags reach
         * the four-argument callback instead of being dropped.
         */
        @Override
        public boolean onReceived(Message message, ReceivedProfile profile) {
            // A null profile is handled like an empty one: left is 0 and both flags are false.
            if (profile == null) {
                return onReceived(message, 0, false, false);
            }
            return onReceived(
                    message, profile.getLeft(), profile.hasPackage(), profile.isOffline());
        }

        /**
         * Both onReceived overloads end here, so subclasses only implement this one.
         */
        public abstract boolean onReceived(
                Message message, int left, boolean hasPackage, boolean offline);

        /**
         * No-op by default; subclasses override it only if they need the end of offline sync.
         */
        public void onOfflineMessageSyncCompleted() {}
    }

    /** The listener interface for receiving incoming messages. */
    public interface OnReceiveMessageListener {
        /**
         * The callback of the message receiving.
         *
         * @param message The received message.
         * @param left Number of packages unreceived.
         * @return Whether the message was processed.
         */
        boolean onReceived(Message message, int left);
        /**
         * The callback of the message receiving.
         *
         * @param message The received message.
         * @param profile profile of the received message.
         * @return Always false.
         */
        default boolean onReceived(Message message, ReceivedProfile profile) {
            // Only getLeft() is passed on, and the profile is dereferenced without a null check.
            // The two-argument result is discarded, so this default always returns false.
            onReceived(message, profile.getLeft());
            return false;
        }
    }

    /** 回执消息接收接口类 */
    public interface ReadReceiptListener {
        /**
         * 接收到消息回执的回调。
         *
         * @param message 携带回执的消息
         */
        void onReadReceiptReceived(Message message);

        /**
         * 接收到消息已读回执请求事件的回调。
         *
         * @param conversationType 消息已读的会话的会话类型。
         * @param targetId 消息已读的会话的会话 ID。
         * @param messageUId 消息已读的 UId。
         */
        void onMessageReceiptRequest(
                Conversation.ConversationType conversationType,
                String targetId,
                String messageUId);

        /**
         * 接收到消息已读回执的回调。
         *
         * @param conversationType 已读消息的会话类型
         * @param targetId 已读消息的会话 ID
         * @param messageUId 已读消息的 UId
         * @param respondUserIds 已读用户的 ID 及已读时间
         */
        void onMessageReceiptResponse(
                Conversation.ConversationType conversationType,
                String targetId,
                String messageUId,
                HashMap<String, Long> respondUserIds);
    }

    /**
     * Carries only the conversation type and target ID, so the listener has to look up the read
     * state itself.
     */
    public interface SyncConversationReadStatusListener {
        void onSyncConversationReadStatus(
                Conversation.ConversationType type, String targetId);
    }

    /** 消息过期阅读时，接收到自己阅读事件的接口类 */
    public interface OnReceiveDestructionMessageListener {
        /**
         * 接收到过期阅读指令的回调。
         *
         * @param message 过期阅读指令消息。
         */
        void onReceive(Message message);
    }

    /** 链接监听器 */
    public interface ConnectionStatusListener {
        /** 显示网络链接状态码 */
        enum ConnectionStatus {

            /**
             * 网络不可用状态。IM 客户端已断开与融云服务器的连接。请检查用户设备的网络连接状态。
             */
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            /**
             * 连接成功状态。IM 客户端已成功连接融云服务器，可正常进行发送和接收消息
             */
            CONNECTED(0, "Connect Success."),

            /**
             * IM 客户端正在连接状态。 IM 客户端的正在连接状态，表示 IM 客户端当前正在尝试连接融云服务器。
             */
            CONNECTING(1, "Connecting"),

            /** IM 客户端未连接或已断开状态。 */
            UNCONNECTED(2, "UNCONNECTED"),

            /**
             * IM 客户端同账号在其它设备登录，并被踢下线状态。IM 客户端被踢下线。
             */
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),

            /**
             * 错误的 token。 用户被融云后台认定为非法用户。
             */
            TOKEN_INCORRECT(4, "Token incorrect."),

            /**
             * 阻止 IM 客户端连接融云服务器状态。
             */
            CONN_USER_BLOCKED(6, "User blocked by admin"),

            /** 用户注销状态。 */
            SIGN_OUT(12, "user sign out"),

            /**
             * IM 客户端挂起状态。
             */
            SUSPEND(13, "SUSPEND"),

            /**
             * 连接超时状态。IM 客户端连接融云服务器时发生超时，导致连接失败。
             */
            TIMEOUT(14, "TIMEOUT"),

            /**
             * 连接代理不可用状态。
             */
            CONNECTION_STATUS_PROXY_UNAVAILABLE(17, "proxy unavailable"),

            /** 用户抛弃（废弃）状态。 */
            USER_ABANDON(19, "user is logout!");

            /**
             * The codes have gaps (5, 7 to 11, 15, 16 and 18 are unused). They must stay unique
             * because valueOf(int) returns the first match.
             */
            private int code;
            private String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            /**
             * This overloads Enum.valueOf(String). It never returns null or throws: an unmatched
             * code is logged and mapped to CONNECTING, so a caller cannot tell an unknown code
             * from a real CONNECTING.
             */
            public static ConnectionStatus valueOf(int code) {
                for (ConnectionStatus status : values()) {
                    if (status.getValue() == code) {
                        return status;
                    }
                }

                RLog.d("ConnectionStatus", "valueOf,IRongCoreEnum.CoreErrorCode:" + code);
                return CONNECTING;
            }

            /**
             * 获取网络链接状态码
             *
             * @return 链接状态code
             */
            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }

        /**
         * 网络链接状态监听器
         *
         * @param status 链接状态
         */
        void onChanged(ConnectionStatus status);
    }
    /** 日志信息监听 */
    public interface RCLogInfoListener {
        /**
         * 日志信息回调
         *
         * @param rongCloudLog log 信息
         */
        void onRCLogInfoOccurred(String rongCloudLog);
    }

    /** 会话状态 回调 */
    public interface ConversationStatusListener {
        /**
         * 会话状态改变
         *
         * @param conversationStatuses
         */
        void onStatusChanged(ConversationStatus[] conversationStatuses);
    }
    /**
     * 输入状态变化监听器
     *
     * <p>您可以实现本类来监听输入状态的变化
     */
    public interface TypingStatusListener {
        /**
         * 当输入状态变化时执行
         *
         * @param type 发生变化的会话类型
         * @param targetId 发生变化的会话 ID
         * @param typingStatusSet 正在输入用户的集合，此集合的元素是 {@link TypingStatus} 类
         */
        void onTypingStatusChanged(
                Conversation.ConversationType type,
                String targetId,
                Collection<TypingStatus> typingStatusSet);
    }

    /**
     * 图片上传状态监听器
     *
     * <p>上传完成后发送图片消息，并将进度、成功与失败转发给回调。
     */
    public class UploadImageStatusListener {
        protected Message message;
        protected String pushContent;
        protected String pushData;
        protected IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback;

        /**
         * Stores the references as given. The callback may be null, and every event method checks
         * it before use.
         */
        public UploadImageStatusListener(
                Message message,
                String pushContent,
                String pushData,
                IRongCoreCallback.SendImageMessageWithUploadListenerCallback callback) {
            this.callback = callback;
            this.message = message;
            this.pushContent = pushContent;
            this.pushData = pushData;
        }

        public IRongCoreCallback.SendImageMessageWithUploadListenerCallback getCallback() {
            return this.callback;
        }

        public Message getMessage() {
            return this.message;
        }

        public String getPushContent() {
            return this.pushContent;
        }

        public String getPushData() {
            return this.pushData;
        }

        /**
         * 当图片上传进度变化时执行
         *
         * @param progress 上传的进度
         */
        public void update(final int progress) {
            // Only upload progress is reported here. The later send step does not forward its own
            // progress.
            if (this.callback != null) {
                this.callback.onProgress(this.message, progress);
            }
        }

        /** 当图片上传发生错误时执行 */
        public void error() {
            // With a null callback, nothing happens: the message is not marked FAILED and its sent
            // status is not written through RongCoreClient.
            if (this.callback != null) {
                this.message.setSentStatus(Message.SentStatus.FAILED);
                RongCoreClient.getInstance().setMessageSentStatus(this.message, null);
                // Upload failures always report RC_MSG_SEND_FAIL, whatever the underlying cause.
                this.callback.onFail(this.message, IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL);
            }
        }

        /**
         * 当图片上传成功后执行
         *
         * @param uri 上传结果图片的 URL 地址
         */
        public void success(final Uri uri) {
            // A null URI ends the send with onFail. Unlike error(), it leaves the message's sent
            // status unchanged.
            if (uri == null) {
                RLog.e("UploadImageStatusListener", "UploadImageStatusListener uri is null.");
                if (this.callback != null) {
                    this.callback.onFail(this.message, IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL);
                }
                return;
            }
            // Only ImageMessage and GIFMessage content receives the remote URI. Any other content
            // is sent as it is.
            MessageContent messageContent = this.message.getContent();
            if (messageContent instanceof ImageMessage) {
                ((ImageMessage) messageContent).setRemoteUri(uri);
            } else if (messageContent instanceof GIFMessage) {
                ((GIFMessage) messageContent).setRemoteUri(uri);
            }
            // The message is sent only after the upload succeeds, and the send result goes through
            // the inner callback. Only onSuccess and onError reach the caller. onAttached, the
            // send's progress and onFail are dropped.
            RongCoreClientImpl.getInstanceForInterior()
                    .internalSendImageMessage(
                            this.message,
                            this.pushContent,
                            this.pushData,
                            new IRongCoreCallback.SendImageMessageCallback() {
                                @Override
                                public void onAttached(Message message) {}

                                @Override
                                public void onSuccess(Message message) {
                                    // The outer callback field is read when the result arrives, so
                                    // the null check applies at delivery time.
                                    if (UploadImageStatusListener.this.callback != null) {
                                        UploadImageStatusListener.this.callback.onSuccess(message);
                                    }
                                }

                                @Override
                                public void onProgress(Message message, int progress) {}

                                // Declared without public, which means SendImageMessageCallback
                                // declares onFail package-private. Failures during the send step
                                // are not forwarded from here.
                                @Override
                                void onFail(Message message, IRongCoreEnum.CoreErrorCode code) {}

                                @Override
                                public void onError(
                                        Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                                    if (UploadImageStatusListener.this.callback != null) {
                                        UploadImageStatusListener.this.callback.onError(
                                                message, errorCode);
                                    }
                                }
                            });
        }
    }
    /** 全局会话免打扰变更监听器 */
    public interface PushNotifyLevelListener {
        /**
         * Reports the new notify level together with a type string that is passed through
         * unchanged.
         */
        void onNotifyLevelUpdate(String type, int notifyLevel);

        /**
         * The quiet period is given as a start time string plus a span in minutes.
         */
        void OnNotifyQuietHour(int notifyLevel, String startHoursOfTheDay, int quietHourSpanMinutes);
    }

    /** 超级群已读时间监听器 */
    public interface UltraGroupReadTimeListener {
        /**
         * 超级群已读时间回调。
         *
         * @param channelId 超级群会话子频道 ChannelId。
         * @param groupId 超级群 GroupId。
         * @param time 消息的已读时间。
         */
        void onUltraGroupReadTimeReceived(String channelId, String groupId, long time);
    }

    /** 正在输入状态变化通知监听 */
    public interface UltraGroupTypingStatusListener {
        /**
         * 超级群正在输入状态变化回调。
         *
         * @param infos 同一个会话中正在输入用户的集合，此集合的元素是 UltraGroupTypingStatusInfo 类。
         */
        void onUltraGroupTypingStatusChanged(List<UltraGroupTypingStatusInfo> infos);
    }
    /** 超级群消息变化的监听器 */
    public interface UltraGroupMessageChangeListener {

        /** 超级群消息修改通知监听。 */
        void onUltraGroupMessageModified(List<Message> msgs);

        /** 超级群消息撤回通知监听。 */
        void onUltraGroupMessageRecalled(List<Message> msgs);

        /** 超级群消息扩展信息变化监听。 */
        void onUltraGroupMessageExpansionUpdated(List<Message> msgs);
    }

    /** channel 信息变更事件通知监听 */
    public interface UltraGroupChannelListener {

        /**
         * 超级群 Channel 被用户踢除的函数
         *
         * @param info Channel 信息及用户信息 参见 {@link UltraGroupChannelUserKickedInfo}
         */
        void ultraGroupChannelUserDidKicked(List<UltraGroupChannelUserKickedInfo> info);

        /**
         * 超级群 Channel 不同类型的变化通知
         *
         * @param info Channel 变化类型及 Channel 信息 参见 {@link UltraGroupChannelChangeTypeInfo}
         */
        void ultraGroupChannelTypeDidChanged(List<UltraGroupChannelChangeTypeInfo> info);

        /**
         * 超级群消息通道解散的函数
         *
         * @param info Channel 通道解散的信息 参见 {@link UltraGroupChannelDisbandedInfo}
         */
        void ultraGroupChannelDidDisbanded(List<UltraGroupChannelDisbandedInfo> info);
    }

    /** 超级群本端会话列表同步完成监听 */
    public interface UltraGroupConversationListener {
        /** 当超级群本端会话列表同步完成时触发该事件 */
        void ultraGroupConversationListDidSync();
    }
    /** 消息阻断监听器 */
    public interface MessageBlockListener {
        /**
         * 消息阻断的回调接口。
         *
         * @param info 阻断信息。
         */
        void onMessageBlock(BlockedMessageInfo info);
    }

    /** 消息 user 扩展变化的监听 */
    public interface MessageExpansionListener {
        /**
         * 消息扩展信息更新监听器的回调方法
         *
         * @param expansion 消息扩展信息更新内容。
         * @param message 扩展信息被更新的消息。
         */
        void onMessageExpansionUpdate(Map<String, String> expansion, Message message);

        /**
         * 消息扩展信息删除监听器的回调
         *
         * @param keys 被删除的消息扩展的键值。
         * @param message 扩展信息被删除的消息。
         */
        void onMessageExpansionRemove(List<String> keys, Message message);
    }

    /** 会话列表更新回调 */
    public interface ConversationListener {
        /**
         * Carries no data; listeners have to query the conversation list again.
         */
        void onConversationSync();
    }

    /** 会话标签变化的监听事件 */
    public interface ConversationTagListener {
        void onConversationTagChanged();
    }

    /**
     * 阅后即焚销毁监听器
     *
     * <p>您可以实现该类来监听消息阅后即焚销毁过程中的实时事件。
     */
    public interface DestructCountDownTimerListener {
        /**
         * 表示阅后即焚销毁过程中的间隔执行回调。
         *
         * @param timeLong 当前剩余的销毁时间（单位为 ms）。
         * @param messageId 正在执行销毁过程中的消息 ID。
         */
        void onTick(long timeLong, String messageId);

        /**
         * 阅后即焚销毁过程结束时的回调。
         *
         * @param messageId 当前完成销毁过程的消息 ID。
         */
        void onStop(String messageId);
    }

    /** 消息撤回监听器 */
    public interface OnRecallMessageListener {
        /**
         * 消息撤回时的回调。
         *
         * @param message 被撤回的消息。
         * @param recallNotificationMessage 消息撤回的通知。
         */
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    /** Tag 变化的监听事件 */
    public interface TagListener {
        void onTagChanged();
    }

    /** 推送通知的监听事件 */
    public interface PushNotificationListener {
        /** Push 通知的时间 */
        void OnPushNotificationChanged(long time);
    }

    /** 消息送达状态监听器 */
    public interface MessageDeliverListener {
        /**
         * 接收到单聊消息送达通知之后，通知客户端更新消息状态位
         *
         * @param deliverInfos 单聊送达信息
         */
        void onPrivateMessageDelivered(List<PrivateMessageDeliverInfo> deliverInfos);

        /**
         * 接收到群聊消息送达通知之后，通知客户端更新消息状态位
         *
         * @param targetId 群聊消息 id。
         * @param messageUId 群聊消息 uid。
         * @param deliveredCount 已送达的数量。
         * @param deliverInfos 群聊送达信息
         */
        void onGroupMessageDelivered(
                String targetId,
                String messageUId,
                int deliveredCount,
                List<GroupMessageDeliverInfo> deliverInfos);
    }

    /**
     * The cursor returned by onSuccess is the paging offset of this page, for use in the next
     * query.
     */
    public interface IGetGroupMessageDeliverListCallback {
        /**
         * 客户端查询群组消息送达分页列表成功
         *
         * @param cursor 本次分页偏移量
         * @param list 用户列表
         */
        void onSuccess(int cursor, List<GroupMessageDeliverUser> list);

        void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * As an interface member, this type is implicitly public and static, even though it has no
     * modifier.
     */
    interface EncryptedSessionConnectionListener {

        void onEncryptedSessionRequest(String channelId, boolean isPrivate);

        void onEncryptedSessionResponse(String channelId);

        void onEncryptedSessionEstablished(String channelId);

        void onEncryptedSessionCanceled(String channelId);

        void onEncryptedSessionTerminated(String channelId);
    }

    /** Database upgrade progress. The app may hide its UI while the upgrade runs. */
    public interface DatabaseUpgradeStatusListener {
        /** An upgrade is about to start. */
        void onUpgradeWillStart();

        /**
         * @param progress upgrade progress (0-100)
         */
        void onUpgrading(int progress);

        /**
         * @param code SUCCESS, or the reason the upgrade failed
         */
        void onUpgradeDidComplete(IRongCoreEnum.CoreErrorCode code);
    }

    /** Read receipts of the V4 scheme: the read count of a sent message changed. */
    public interface ReadReceiptV4Listener {
        void onMessageReceiptResponse(
                Conversation.ConversationType conversationType,
                String targetId,
                String messageUId,
                int readCount,
                int totalCount);
    }

    /** Read receipts of the V5 scheme: the read state of sent messages changed. */
    public interface MessageReadReceiptV5Listener {
        void onMessageReceiptResponse(List<ReadReceiptResponseV5> responses);
    }

    /** Events of a stream message whose content was requested with requestStreamMessageContent. */
    public interface StreamMessageRequestEventListener {
        /** The sender started to push the content of the message. */
        void onRequestInit(String messageUId);

        /**
         * One more piece of content arrived.
         *
         * @param message the stream message
         * @param content the piece that arrived
         */
        void onRequestDelta(Message message, String content);

        /**
         * The content is complete, or the request failed.
         *
         * @param code SUCCESS, or the reason the request failed
         */
        void onRequestComplete(String messageUId, IRongCoreEnum.CoreErrorCode code);
    }
}

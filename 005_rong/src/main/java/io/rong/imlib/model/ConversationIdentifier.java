package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;

import java.util.Objects;

/**
 * 会话标识，用户标记唯一的会话信息
 */
public class ConversationIdentifier implements Parcelable {
    /**
     * 会话类型
     */
    private Conversation.ConversationType type = Conversation.ConversationType.setValue(0);
    /**
     * 目标ID
     */
    private String targetId;
    /**
     * 频道ID
     */
    private String channelId;

    /**
     * 默认构造方法，构造一个空的 ConversationIdentifier 对象
     */
    public ConversationIdentifier() {
    }

    /**
     * Creates a new ConversationIdentifier object with a specified type and targetId.
     *
     * @param type     会话类型
     * @param targetId 目标ID
     */
    public ConversationIdentifier(Conversation.ConversationType type, String targetId) {
        // This constructor sets channelId to "", but the no-arg constructor leaves it null.
        // optChannelId treats the two alike; equalsWithMessage does not.
        this.type = type;
        this.targetId = targetId;
        this.channelId = "";
    }

    /**
     * 构造函数，私有的，用于在对象被创建时设置会话类型、目标 ID 和频道 ID
     *
     * @param type      会话类型
     * @param targetId  目标ID
     * @param channelId 频道ID
     */
    private ConversationIdentifier(Conversation.ConversationType type, String targetId, String channelId) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = channelId;
    }

    /**
     * 获得对象的静态方法，用于获取一个对象的实例，不想直接调用构造函数时使用
     *
     * @param type      会话类型
     * @param targetId  目标ID
     * @param channelId 频道ID
     * @return ConversationIdentifier对象
     */
    public static ConversationIdentifier obtain(Conversation.ConversationType type, String targetId, String channelId) {
        // Unlike the two-argument constructor, this keeps channelId exactly as passed, including
        // null.
        return new ConversationIdentifier(type, targetId, channelId);
    }


    /**
     * 获取超级群的会话标识
     *
     * @param targetId  会话的 ID
     * @param channelId 频道的 ID
     * @return 会话标识
     */
    public static ConversationIdentifier obtainUltraGroup(String targetId, String channelId) {
        return new ConversationIdentifier(Conversation.ConversationType.ULTRA_GROUP, targetId, channelId);
    }

    /**
     * 获取群聊会话标识
     *
     * @param targetId 目标ID
     * @return 会话标识
     */
    public static ConversationIdentifier obtainGroup(String targetId) {
        // Every factory except obtainUltraGroup passes an empty channel ID rather than null.
        return new ConversationIdentifier(Conversation.ConversationType.GROUP, targetId, "");
    }

    /**
     * 获取私聊会话标识
     *
     * @param targetId 目标ID
     * @return 会话标识
     */
    public static ConversationIdentifier obtainPrivate(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.PRIVATE, targetId, "");
    }

    /**
     * 获取聊天室会话标识
     *
     * @param targetId 目标ID
     * @return 会话标识
     */
    public static ConversationIdentifier obtainChatroom(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.CHATROOM, targetId, "");
    }

    /**
     * 获取客服会话标识
     *
     * @param targetId 目标ID
     * @return 会话标识
     */
    public static ConversationIdentifier obtainCustomer(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, "");
    }

    /**
     * 根据传入的消息对象，创建一个对应的会话标识对象。
     *
     * @param message 用于创建会话标识的消息对象
     * @return ConversationIdentifier 会话对象
     */
    public static ConversationIdentifier obtain(Message message) {
        // A null message gives an identifier with the default type and null target and channel
        // IDs, never null itself.
        if (message == null) {
            return new ConversationIdentifier();
        }
        return new ConversationIdentifier(message.getConversationType(), message.getTargetId(), message.getChannelId());
    }

    /**
     * Returns the ConversationIdentifier object of the specified conversation object.
     *
     * @param conversation The conversation object used to describe the session.
     */
    public static ConversationIdentifier obtain(Conversation conversation) {
        // Null handling is the same as in obtain(Message).
        if (conversation == null) {
            return new ConversationIdentifier();
        }
        return new ConversationIdentifier(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
    }


    protected ConversationIdentifier(Parcel in) {
        // The read order must match writeToParcel: type as an int, then targetId, then channelId.
        setType(Conversation.ConversationType.setValue(ParcelUtils.readIntFromParcel(in)));
        targetId = in.readString();
        channelId = in.readString();
    }

    public static final Creator<ConversationIdentifier> CREATOR = new Creator<ConversationIdentifier>() {
        @Override
        public ConversationIdentifier createFromParcel(Parcel in) {
            return new ConversationIdentifier(in);
        }

        @Override
        public ConversationIdentifier[] newArray(int size) {
            return new ConversationIdentifier[size];
        }
    };

    /**
     * 获取会话的类型。
     *
     * @return ConversationType 会话的类型。
     */
    public Conversation.ConversationType getType() {
        // type becomes null after setType(null). This resets it to the default, so getTypeValue
        // and writeToParcel always have a non-null type.
        if (type == null) {
            type = Conversation.ConversationType.setValue(0);
        }
        return type;
    }

    /**
     * 获取会话的类型值。
     *
     * @return 会话的类型值。
     */
    public int getTypeValue() {
        return getType().getValue();
    }

    /**
     * 设置会话类型。
     *
     * @param type 需要设置的会话类型。
     */
    public void setType(Conversation.ConversationType type) {
        this.type = type;
    }

    /**
     * 获取目标ID。
     *
     * @return 目标ID，即会话的目标用户或群组的ID。
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * 设置目标ID，用于指定消息的接收方ID。
     *
     * @param targetId 接收方的用户或群组ID。
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * 获取频道 ID。
     *
     * @return 返回频道 ID，可能为 null。
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 可选地获取频道ID，如果频道ID为空则返回空字符串。
     *
     * @return 频道ID或空字符串
     */
    public String optChannelId() {
        // Use this where a missing channel and an empty one must be handled the same way.
        return channelId != null ? channelId : "";
    }

    /**
     * 设置频道 ID。
     *
     * @param channelId 通道的 ID。
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 判断目标 ID 与会话类型是否都已设置。
     *
     * @return 目标 ID 不为空且会话类型不为 null 时返回 true；否则返回 false。
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(targetId) && type != null;
    }

    /**
     * 判断目标 ID、频道 ID 与会话类型是否都已设置。
     *
     * @return 目标 ID 与频道 ID 不为空且会话类型不为 null 时返回 true；否则返回 false。
     */
    public boolean isValidChannel() {
        return !TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(channelId) && type != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getType() never returns null, so the type is always written as its int value.
        ParcelUtils.writeToParcel(dest, getType() == null ? 0 : getType().getValue());
        dest.writeString(targetId);
        dest.writeString(channelId);
    }

    /**
     * Compares this ConversationIdentifier object with the specified Message object to determine if they represent the same conversation.
     *
     * @param message The Message object to compare with.
     * @return true if both objects represent the same conversation, false otherwise.
     */
    public boolean equalsWithMessage(Message message) {
        if (message == null) return false;
        // This compares the raw fields, so "" and null channel IDs do not match, and a type set to
        // null matches only a null type in the message.
        return Objects.equals(type, message.getConversationType()) && Objects.equals(targetId, message.getTargetId()) && Objects.equals(channelId, message.getChannelId());
    }

    @Override
    public String toString() {
        // This prints the raw type field, which can show null where getType would return the
        // default.
        return "ConversationIdentifier{" +
                "type=" + type +
                ", targetId='" + targetId + '\'' +
                ", channelId='" + channelId + '\'' +
                '}';
    }
}

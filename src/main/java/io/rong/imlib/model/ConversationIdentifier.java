/*
 * Identifies a conversation by type, target ID and channel ID, plus a flag recording whether a
 * channel ID was supplied. Static obtain methods build it from explicit values, from a Message or
 * from a Conversation, and equalsWithMessage compares it back against messages. The flag depends
 * on which constructor ran, not on the channel text, and it is carried through the Parcel with the
 * other fields.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;

import java.util.Objects;

public class ConversationIdentifier implements Parcelable {
    /**
     * Defaults to the type for value 0. getType also falls back to this type when the field is
     * null.
     */
    private Conversation.ConversationType type      = Conversation.ConversationType.setValue(0);
    private String                        targetId;
    private String                        channelId;
    private boolean                       channelIdValid;

    public ConversationIdentifier() {
    }

    /**
     * This public two-argument form sets channelId to "" and the flag to false. By contrast,
     * obtainPrivate("u1") also gives "" but with the flag true.
     */
    public ConversationIdentifier(Conversation.ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = "";
        this.channelIdValid = false;
    }

    private ConversationIdentifier(Conversation.ConversationType type, String targetId, String channelId) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = channelId;
        // The flag is true for any non-null channel ID, the empty string included. For example,
        // obtain(type, "t", null) leaves channelId null and the flag false.
        this.channelIdValid = (channelId != null);
    }

    public static ConversationIdentifier obtain(Conversation.ConversationType type, String targetId, String channelId) {
        return new ConversationIdentifier(type, targetId, channelId);
    }

    public static ConversationIdentifier obtainUltraGroup(String targetId, String channelId) {
        return new ConversationIdentifier(Conversation.ConversationType.ULTRA_GROUP, targetId, channelId);
    }

    public static ConversationIdentifier obtainGroup(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.GROUP, targetId, "");
    }

    public static ConversationIdentifier obtainPrivate(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.PRIVATE, targetId, "");
    }

    public static ConversationIdentifier obtainChatroom(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.CHATROOM, targetId, "");
    }

    public static ConversationIdentifier obtainCustomer(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, "");
    }

    public static ConversationIdentifier obtain(Message message) {
        // A null message yields an empty identifier: the default type, null IDs, and the flag
        // false.
        if (message == null) return new ConversationIdentifier();
        return new ConversationIdentifier(message.getConversationType(),
                message.getTargetId(),
                message.getChannelId());
    }

    public static ConversationIdentifier obtain(Conversation conversation) {
        if (conversation == null) return new ConversationIdentifier();
        return new ConversationIdentifier(conversation.getConversationType(),
                conversation.getTargetId(),
                conversation.getChannelId());
    }

    protected ConversationIdentifier(Parcel in) {
        // Reads in writeToParcel's order: the type as an int mapped through setValue, then
        // targetId, channelId, and finally the flag as 1 or 0.
        setType(Conversation.ConversationType.setValue(ParcelUtils.readIntFromParcel(in)));
        targetId = in.readString();
        channelId = in.readString();
        channelIdValid = in.readInt() == 1;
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

    public Conversation.ConversationType getType() {
        // Replaces a null type in place with the value-0 default, so later reads of the field see
        // that default too.
        if (type == null) {
            type = Conversation.ConversationType.setValue(0);
        }
        return type;
    }

    public int getTypeValue() {
        return getType().getValue();
    }

    public void setType(Conversation.ConversationType type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Returns "" instead of null for callers that need a non-null string.
     */
    public String optChannelId() {
        return channelId != null ? channelId : "";
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Checks the field directly rather than calling getType, so a type set to null counts as
     * invalid until getType replaces it.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(targetId) && type != null;
    }

    /**
     * Stricter than isValid. For example, obtainGroup("g1") passes isValid but fails here because
     * its channelId is empty.
     */
    public boolean isValidChannel() {
        return !TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(channelId) && type != null;
    }

    public boolean isChannelIdValid() {
        return channelIdValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getType() == null ? 0 : getType().getValue());
        dest.writeString(targetId);
        dest.writeString(channelId);
        dest.writeInt(channelIdValid ? 1 : 0);
    }

    public boolean equalsWithMessage(Message message) {
        if (message == null) return false;
        // Compares the raw fields and ignores the flag. A null channel ID and "" differ, so an
        // identifier from obtainGroup does not match a message whose channel ID is null.
        return Objects.equals(type, message.getConversationType()) &&
                Objects.equals(targetId, message.getTargetId()) &&
                Objects.equals(channelId, message.getChannelId());
    }

    @Override
    public String toString() {
        return "ConversationIdentifier{" +
                "type=" + type +
                ", targetId='" + targetId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelIdValid='" + channelIdValid + '\'' +
                '}';
    }
}

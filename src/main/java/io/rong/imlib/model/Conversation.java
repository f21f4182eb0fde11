/*
 * Holds one conversation's state: its type, target and channel ids, title, unread count, pin flag,
 * notification status, a digest of the latest message and a draft. obtain builds one from a type,
 * a target and a title, and setters fill in the rest. writeToParcel and the Parcel constructor
 * carry every field across an Android Parcel in one fixed order. The nested enums turn the int
 * codes of type and notification status back into constants. An unknown type code gives NONE and
 * an unknown status code gives NOTIFY, while a null written for either comes back as null.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * One conversation of the local store: its identity, unread count, pin and notification state,
 * and a digest of its latest message.
 */
public class Conversation implements Parcelable {

    /** Conversation types. The int values are what the engine and the Parcel carry. */
    public enum ConversationType {
        NONE(0, "none"),
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        CHATROOM(4, "chatroom"),
        CUSTOMER_SERVICE(5, "customer_service"),
        SYSTEM(6, "system"),
        APP_PUBLIC_SERVICE(7, "app_public_service"),
        PUBLIC_SERVICE(8, "public_service"),
        PUSH_SERVICE(9, "push_service"),
        ULTRA_GROUP(10, "ultra_group"),
        ENCRYPTED(11, "encrypted"),
        RTC_ROOM(12, "rtc_room");

        /**
         * Code stored in the Parcel and matched by setValue; lookups go by this field, not by
         * ordinal().
         */
        private final int value;
        /**
         * getName returns this lower-case label, such as "customer_service", while the enum's
         * built-in name() still returns "CUSTOMER_SERVICE".
         */
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** Never null: an unknown value gives NONE. */
        public static ConversationType setValue(int code) {
            // Scans all thirteen constants by code: setValue(10) gives ULTRA_GROUP and
            // setValue(13) falls through to NONE.
            for (ConversationType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /** Whether new messages of a conversation raise a notification. */
    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0),
        NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown value gives NOTIFY. */
        public static ConversationNotificationStatus setValue(int code) {
            // Only the code 0 maps to DO_NOT_DISTURB, so 1, 2 and -1 all give NOTIFY.
            return code == DO_NOT_DISTURB.value ? DO_NOT_DISTURB : NOTIFY;
        }
    }

    /** Public service kinds; each value equals the ConversationType value of the same name. */
    public enum PublicServiceType {
        /**
         * Taken from the ConversationType codes, so APP_PUBLIC_SERVICE is 7 and PUBLIC_SERVICE is
         * 8, and changing either of those codes changes these values too.
         */
        APP_PUBLIC_SERVICE(ConversationType.APP_PUBLIC_SERVICE.getValue()),
        PUBLIC_SERVICE(ConversationType.PUBLIC_SERVICE.getValue());

        private final int value;

        PublicServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Null until set; in that case writeToParcel writes a null Integer rather than a code.
     */
    private ConversationType conversationType;
    private String targetId;
    private String channelId;
    private String conversationTitle;
    private int unreadMessageCount;
    /**
     * Pin flag, carried in the Parcel as 1 or 0.
     */
    private boolean isTop;
    private ConversationNotificationStatus notificationStatus;
    private MessageContent latestMessage;
    /**
     * Id of the latest message, set through setLatestMessageId and carried in the Parcel with the
     * other fields.
     */
    private int latestMessageId;
    private String objectName;
    private long sentTime;
    private long receivedTime;
    private String senderUserId;
    private String draft;

    public Conversation() {
    }

    /**
     * Sets only the type, target id and title. The other fields keep Java defaults: counts and
     * times are 0, isTop is false, and the channel id, notification status, latest message and
     * draft are null.
     */
    public static Conversation obtain(ConversationType conversationType, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(conversationType);
        conversation.setTargetId(targetId);
        conversation.setConversationTitle(title);
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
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

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public void setLatestMessageId(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null Integer, not as 0, so the reader's null check can
        // restore null instead of NONE.
        ParcelUtils.writeToParcel(dest, conversationType == null ? null : Integer.valueOf(conversationType.getValue()));
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, channelId);
        ParcelUtils.writeToParcel(dest, conversationTitle);
        ParcelUtils.writeToParcel(dest, unreadMessageCount);
        // The boolean is written as an int, and the reader treats only 1 as true.
        ParcelUtils.writeToParcel(dest, isTop ? 1 : 0);
        ParcelUtils.writeToParcel(dest, notificationStatus == null ? null : Integer.valueOf(notificationStatus.getValue()));
        // Written as an object and read back with MessageContent.class as its target class, at the
        // same position in the constructor.
        ParcelUtils.writeToParcel(dest, latestMessage);
        ParcelUtils.writeToParcel(dest, latestMessageId);
        ParcelUtils.writeToParcel(dest, objectName);
        ParcelUtils.writeToParcel(dest, sentTime);
        ParcelUtils.writeToParcel(dest, receivedTime);
        ParcelUtils.writeToParcel(dest, senderUserId);
        ParcelUtils.writeToParcel(dest, draft);
    }

    protected Conversation(Parcel in) {
        // Read into an Integer so a null written for the type survives, while a non-null unknown
        // code becomes NONE through setValue.
        Integer type = ParcelUtils.readIntFromParcel(in);
        conversationType = type == null ? null : ConversationType.setValue(type);
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        conversationTitle = ParcelUtils.readFromParcel(in);
        unreadMessageCount = ParcelUtils.readIntFromParcel(in);
        // Compares with 1 to match the 1 or 0 written for isTop.
        isTop = ParcelUtils.readIntFromParcel(in) == 1;
        Integer status = ParcelUtils.readIntFromParcel(in);
        // A non-null unknown code becomes NOTIFY through setValue, and null stays null.
        notificationStatus = status == null ? null : ConversationNotificationStatus.setValue(status);
        latestMessage = ParcelUtils.readFromParcel(in, MessageContent.class);
        latestMessageId = ParcelUtils.readIntFromParcel(in);
        objectName = ParcelUtils.readFromParcel(in);
        // Both times use the long reader to match the long fields written at the same positions.
        sentTime = ParcelUtils.readLongFromParcel(in);
        receivedTime = ParcelUtils.readLongFromParcel(in);
        senderUserId = ParcelUtils.readFromParcel(in);
        draft = ParcelUtils.readFromParcel(in);
    }

    /**
     * Android calls CREATOR to rebuild a Conversation from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}

/*
 * Models one message and carries it between processes as a Parcelable. The nested enums map each
 * direction and send state to a fixed int code and back, and ReceivedStatus keeps the received
 * state as bits of one int; the parcel stores these codes, not enum names. obtain fills the
 * routing fields and derives the object name from the content class's MessageTag annotation.
 * writeToParcel and the Parcel constructor must walk all seventeen fields in one order, with enum
 * and status fields written as nullable Integers.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.util.HashMap;

/**
 * One message: where it belongs, who sent it, its state and its content.
 */
public class Message implements Parcelable {

    /** Direction of a message as seen by the current user. */
    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        /**
         * The int code used in the parcel: 1 for SEND, 2 for RECEIVE.
         */
        private int value;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown code gives SEND. */
        public static MessageDirection setValue(int code) {
            // Linear search over the constants, comparing stored codes, so e.g. 2 returns RECEIVE.
            for (MessageDirection direction : values()) {
                if (direction.value == code) {
                    return direction;
                }
            }
            return SEND;
        }
    }

    /** Send state of a message. */
    public enum SentStatus {
        SENDING(1),
        FAILED(2),
        SENT(3),
        RECEIVED(4),
        READ(5),
        CANCELED(6);

        /**
         * The parcel code, 1 through 6 in declaration order; these codes, not ordinals, are what
         * cross the parcel.
         */
        private int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown code gives SENT. */
        public static SentStatus setValue(int code) {
            // E.g. code 5 returns READ, while 0 or 7 match nothing and fall through to the
            // default.
            for (SentStatus status : values()) {
                if (status.value == code) {
                    return status;
                }
            }
            return SENT;
        }
    }

    /** State of a received message, kept as bits of one int flag. */
    public static class ReceivedStatus {
        /**
         * Bit 0 of the flag marks read; other bits are kept as given and returned unchanged by
         * getFlag.
         */
        private static final int READ = 0x1;

        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            // E.g. flag 3 (binary 11) reads as read, and flag 2 as unread.
            return (flag & READ) != 0;
        }

        public void setRead() {
            // Sets only the read bit and leaves any other bits as they were, so repeated calls
            // change nothing.
            flag |= READ;
        }
    }

    /**
     * Null until set; writeToParcel writes a null in its place, and the reader maps a null code
     * back to a null field.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String channelId;
    private int messageId;
    private MessageDirection messageDirection;
    private String senderUserId;
    private ReceivedStatus receivedStatus;
    private SentStatus sentStatus;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;
    private String UId;
    private HashMap<String, String> expansion;
    private boolean canIncludeExpansion;
    private GroupReadReceiptInfoV2 groupReadReceiptInfoV2;

    public Message() {
    }

    /**
     * Same as the four-argument form with a null channel id.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return obtain(targetId, type, null, content);
    }

    /**
     * The object name is taken from the content's {@link MessageTag}, when it has one.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, String channelId, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setChannelId(channelId);
        message.setContent(content);
        // A null content, or a content class without MessageTag, leaves objectName null.
        if (content != null) {
            // Reads the annotation from the content's runtime class, so a content class tagged
            // with value "X" gives objectName "X".
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            if (tag != null) {
                message.setObjectName(tag.value());
            }
        }
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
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

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String UId) {
        this.UId = UId;
    }

    public HashMap<String, String> getExpansion() {
        return expansion;
    }

    public void setExpansion(HashMap<String, String> expansion) {
        this.expansion = expansion;
    }

    public boolean isCanIncludeExpansion() {
        return canIncludeExpansion;
    }

    public void setCanIncludeExpansion(boolean canIncludeExpansion) {
        this.canIncludeExpansion = canIncludeExpansion;
    }

    public GroupReadReceiptInfoV2 getGroupReadReceiptInfoV2() {
        return groupReadReceiptInfoV2;
    }

    public void setGroupReadReceiptInfoV2(GroupReadReceiptInfoV2 groupReadReceiptInfoV2) {
        this.groupReadReceiptInfoV2 = groupReadReceiptInfoV2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. The content keeps its own class. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enum-like fields go out as their int codes boxed to Integer, or as null when unset, so
        // the reader can tell an unset field from any code.
        ParcelUtils.writeToParcel(dest, conversationType == null ? null : Integer.valueOf(conversationType.getValue()));
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, channelId);
        ParcelUtils.writeToParcel(dest, messageId);
        ParcelUtils.writeToParcel(dest, messageDirection == null ? null : Integer.valueOf(messageDirection.getValue()));
        ParcelUtils.writeToParcel(dest, senderUserId);
        // ReceivedStatus goes out as its raw flag, so every bit survives, not only the read bit.
        ParcelUtils.writeToParcel(dest, receivedStatus == null ? null : Integer.valueOf(receivedStatus.getFlag()));
        ParcelUtils.writeToParcel(dest, sentStatus == null ? null : Integer.valueOf(sentStatus.getValue()));
        ParcelUtils.writeToParcel(dest, receivedTime);
        ParcelUtils.writeToParcel(dest, sentTime);
        ParcelUtils.writeToParcel(dest, objectName);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, UId);
        ParcelUtils.writeToParcel(dest, expansion);
        // The boolean goes out as 1 or 0, and the reader treats only 1 as true.
        ParcelUtils.writeToParcel(dest, canIncludeExpansion ? 1 : 0);
        ParcelUtils.writeToParcel(dest, groupReadReceiptInfoV2);
    }

    @SuppressWarnings("unchecked")
    protected Message(Parcel in) {
        // Each read mirrors the write at the same position above; a field added to only one side
        // shifts every later field.
        Integer type = ParcelUtils.readIntFromParcel(in);
        // The code becomes a type again through ConversationType.setValue, which pairs with the
        // getValue used on the write side.
        conversationType = type == null ? null : Conversation.ConversationType.setValue(type);
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        messageId = ParcelUtils.readIntFromParcel(in);
        Integer direction = ParcelUtils.readIntFromParcel(in);
        // Only a null code gives a null direction; any non-null code yields a constant through
        // setValue.
        messageDirection = direction == null ? null : MessageDirection.setValue(direction);
        senderUserId = ParcelUtils.readFromParcel(in);
        Integer received = ParcelUtils.readIntFromParcel(in);
        // The flag is rebuilt as is, so isRead reflects bit 0 of what was written.
        receivedStatus = received == null ? null : new ReceivedStatus(received);
        Integer sent = ParcelUtils.readIntFromParcel(in);
        sentStatus = sent == null ? null : SentStatus.setValue(sent);
        receivedTime = ParcelUtils.readLongFromParcel(in);
        sentTime = ParcelUtils.readLongFromParcel(in);
        objectName = ParcelUtils.readFromParcel(in);
        // Typed as the abstract base, while the object itself is the written subclass; that
        // subclass therefore needs the (Parcel) constructor and CREATOR that MessageContent's
        // comment requires.
        content = ParcelUtils.readFromParcel(in, MessageContent.class);
        extra = ParcelUtils.readFromParcel(in);
        UId = ParcelUtils.readFromParcel(in);
        // An unchecked cast that assumes string values, as written from expansion above; it is why
        // the constructor suppresses the warning.
        expansion = (HashMap<String, String>) ParcelUtils.readMapFromParcel(in);
        canIncludeExpansion = ParcelUtils.readIntFromParcel(in) == 1;
        // Read last, matching its final place in writeToParcel; it may be null.
        groupReadReceiptInfoV2 = ParcelUtils.readFromParcel(in, GroupReadReceiptInfoV2.class);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}

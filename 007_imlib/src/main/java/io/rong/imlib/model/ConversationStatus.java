/*
 * Carries one conversation's target ID, its numeric type and a string-to-string status map. It
 * reads two flags out of that map: whether the conversation is pinned on top and whether its
 * notifications are muted. The map is keyed by NOTIFICATION_KEY and TOP_KEY, and the object
 * travels across processes as a Parcelable, with the map written as a Serializable.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ConversationStatus implements Parcelable {
    private String targetId;
    private int conversationType;
    private HashMap<String, String> status;


    /**
     * Keys into the status map; both the keys and the stored values are strings, not numbers.
     */
    public static final String NOTIFICATION_KEY = "1";
    public static final String TOP_KEY = "2";

    public enum TopStatus {
        /**
         * isTop compares the map's TOP_KEY entry with TOP's value, so only the exact string "1"
         * counts as on top; "0", any other text or a missing entry does not.
         */
        UNTOP("0"), TOP("1");
        public String value;

        TopStatus(String key) {
            this.value = key;
        }
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The type is kept as a raw int and converted on every call through ConversationType.setValue.
     */
    public Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.setValue(conversationType);
    }

    public HashMap<String, String> getStatus() {
        return status;
    }


    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setStatus(HashMap<String, String> status) {
        this.status = status;
    }


    public boolean isTop() {
        // A null status map or a missing TOP_KEY entry counts as not on top.
        return status != null && TopStatus.TOP.value.equals(status.get(TOP_KEY));
    }

    public Conversation.ConversationNotificationStatus getNotifyStatus() {
        // A stored value equal to the string form of NOTIFY's value maps to DO_NOT_DISTURB; a
        // null map, a missing key or any other value maps to NOTIFY.
        String string = String.valueOf(Conversation.ConversationNotificationStatus.NOTIFY.getValue());
        return status != null && string.equals(status.get(NOTIFICATION_KEY)) ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeInt(this.conversationType);
        // The map goes through Java serialization, and the Parcel constructor casts it back to
        // HashMap. The three fields must be read in this same order, since the parcel is
        // positional.
        dest.writeSerializable(this.status);
    }

    public ConversationStatus() {
    }

    protected ConversationStatus(Parcel in) {
        this.targetId = in.readString();
        this.conversationType = in.readInt();
        this.status = (HashMap<String, String>) in.readSerializable();
    }

    public static final Parcelable.Creator<ConversationStatus> CREATOR = new Parcelable.Creator<ConversationStatus>() {
        @Override
        public ConversationStatus createFromParcel(Parcel source) {
            return new ConversationStatus(source);
        }

        @Override
        public ConversationStatus[] newArray(int size) {
            return new ConversationStatus[size];
        }
    };
}

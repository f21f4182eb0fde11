/*
 * Holds a conversation's settings as a string map keyed by NOTIFICATION_KEY and TOP_KEY, together
 * with its target ID, type code and channel ID. Readers such as isTop, getNotifyStatus and
 * getNotificationLevel parse values out of that map on demand. getNotificationLevel keeps its
 * result in a field that only setStatus resets. The map is parcelled as a Serializable and the
 * cached level is not parcelled, so an unparcelled copy computes the level afresh.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.IRongCoreEnum;

import java.util.HashMap;

public class ConversationStatus implements Parcelable {

    public static final String NOTIFICATION_KEY = "1";

    public static final String TOP_KEY = "2";

    /**
     * Cache for getNotificationLevel; null means the level has not been computed yet.
     */
    private IRongCoreEnum.PushNotificationLevel notificationLevel;

    /**
     * 置顶状态枚举。
     */
    public enum TopStatus {
        /**
         * 不是置顶状态。
         */
        UNTOP("0"),

        /**
         * 置顶状态。
         */
        TOP("1");

        TopStatus(String key) {
            value = key;
        }

        /**
         * 置顶状态的数值。
         */
        public String value;
    }

    //会话id。
    private String targetId;
    //会话类型。
    private int conversationType;
    //频道 id。
    private String channelId;

    //设置的消息免打扰和置顶的状态。
    private HashMap<String, String> status;

    /**
     * 获取会话 ID。
     *
     * @return 会话 ID。
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * 获取会话类型。
     *
     * @return 会话类型。
     */
    public Conversation.ConversationType getConversationType() {
        // The stored int is converted to the enum on every call through setValue.
        return Conversation.ConversationType.setValue(conversationType);
    }

    /**
     * 获取设置的消息免打扰和置顶状态。
     *
     * @return 设置的消息免打扰和置顶状态。
     */
    public HashMap<String, String> getStatus() {
        return status;
    }


    public void setTargetId(String sid) {
        targetId = sid;
    }

    public void setConversationType(int sType) {
        conversationType = sType;
    }

    public void setStatus(HashMap<String, String> status) {
        this.status = status;
        this.notificationLevel = null;
    }

    /**
     * 是否置顶。
     *
     * @return true：已置顶；false：未置顶。
     */
    public boolean isTop() {
        // True only when the TOP_KEY entry is exactly the string "1" held by TopStatus.TOP. A
        // missing map or a missing entry gives false.
        return status != null && TopStatus.TOP.value.equals(status.get(TOP_KEY));
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 获取会话消息推送通知的状态。
     *
     * @return DO_NOT_DISTURB - 免打扰， NOTIFY - 消息推送。
     */
    public Conversation.ConversationNotificationStatus getNotifyStatus() {
        // A missing map or entry means NOTIFY. Otherwise any value above zero, such as "1", means
        // DO_NOT_DISTURB, while "0" or "-1" mean NOTIFY. A non-numeric value makes
        // Integer.parseInt throw here.
        if (status == null || status.get(NOTIFICATION_KEY) == null) {
            return Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            return Integer.parseInt(status.get(NOTIFICATION_KEY)) > 0 ?
                    Conversation.ConversationNotificationStatus.DO_NOT_DISTURB :
                    Conversation.ConversationNotificationStatus.NOTIFY;
        }
    }

    public IRongCoreEnum.PushNotificationLevel getNotificationLevel() {
        // Once computed, the level is kept until a later setStatus clears it.
        if (notificationLevel != null) {
            return notificationLevel;
        }
        if (status == null || status.isEmpty() || status.get(NOTIFICATION_KEY) == null) {
            notificationLevel = IRongCoreEnum.PushNotificationLevel.NONE;
            return notificationLevel;
        }
        // Unlike getNotifyStatus, this catches a non-numeric entry and treats it as NONE. A
        // numeric entry is mapped through PushNotificationLevel.setValue.
        try {
            int level = Integer.parseInt(status.get(NOTIFICATION_KEY));
            notificationLevel = IRongCoreEnum.PushNotificationLevel.setValue(level);
        } catch (NumberFormatException e) {
            notificationLevel = IRongCoreEnum.PushNotificationLevel.NONE;
        }
        return notificationLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        dest.writeInt(this.conversationType);
        dest.writeString(this.channelId);
        // Fields go out as targetId, conversationType, channelId, status, which is the order the
        // Parcel constructor reads them.
        dest.writeSerializable(this.status);
    }

    public ConversationStatus() {}

    protected ConversationStatus(Parcel in) {
        this.targetId = in.readString();
        this.conversationType = in.readInt();
        this.channelId = in.readString();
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

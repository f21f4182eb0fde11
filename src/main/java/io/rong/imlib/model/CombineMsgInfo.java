/*
 * Packs one message record: sender, target, send time, the content object, and the content's type
 * name, which the constructor takes from the MessageTag annotation on the content's class.
 * Instances come from obtain or from a Parcel. After unparcelling, objectName is whatever was
 * written rather than being re-read from the annotation. writeToParcel and the Parcel constructor
 * use ParcelUtils in one shared order: fromUserId, targetId, timestamp, objectName, content.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;

public class CombineMsgInfo implements Parcelable {

    private final static String TAG = CombineMsgInfo.class.getSimpleName();

    /**
     * the uid of message sender.
     */
    private String                 fromUserId;
    /**
     * 目标id.
     */
    private String                 targetId;
    /**
     * send time of message.
     */
    private long                   timestamp;
    /**
     * 消息类型id.
     */
    private String                 objectName;
    /**
     * 消息实体.
     */
    private MessageContent content;

    /**
     * Static factory that only forwards to the package-private constructor, so callers outside the
     * package go through here.
     */
    public static CombineMsgInfo obtain(String fromUserId, String targetId, long sendTime, MessageContent content) {

        return new CombineMsgInfo(fromUserId, targetId, sendTime, content);
    }

    /**
     * The fields are assigned before the annotation lookup, so they stay set even when no type
     * name can be found.
     */
    CombineMsgInfo(String fromUserId, String targetId, long sendTime, MessageContent content) {

        this.fromUserId = fromUserId;
        this.targetId = targetId;
        this.content = content;
        timestamp = sendTime;

        MessageTag msgTag = null;
        // Any Throwable is caught. A null content throws NullPointerException at getClass; that is
        // logged and leaves msgTag null.
        try {
            msgTag = content.getClass().getAnnotation(MessageTag.class);
        } catch (Throwable throwable) {
            RLog.e(TAG, "throwable:" + throwable);
        }
        // Without a MessageTag the constructor returns early and objectName stays null. For a
        // content class tagged with value "X", objectName becomes "X".
        if (msgTag == null) {
            RLog.e(TAG, "MessageTag is null");
            return;
        }
        objectName = msgTag.value();

    }

    protected CombineMsgInfo(Parcel in) {
        setFromUserId(ParcelUtils.readFromParcel(in));
        setTargetId(ParcelUtils.readFromParcel(in));
        setTimestamp(ParcelUtils.readLongFromParcel(in));
        setObjectName(ParcelUtils.readFromParcel(in));
        // Content is read back as a MessageContent through ParcelUtils, matching the last value
        // written by writeToParcel.
        setContent(ParcelUtils.readFromParcel(in, MessageContent.class));
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getFromUserId());
        ParcelUtils.writeToParcel(dest, getTargetId());
        // The timestamp sits between the two IDs and objectName. Moving any write here requires
        // the same move in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getTimestamp());
        ParcelUtils.writeToParcel(dest, getObjectName());
        ParcelUtils.writeToParcel(dest, getContent());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CombineMsgInfo> CREATOR = new Parcelable.Creator<CombineMsgInfo>() {
        @Override
        public CombineMsgInfo createFromParcel(Parcel in) {
            return new CombineMsgInfo(in);
        }

        @Override
        public CombineMsgInfo[] newArray(int size) {
            return new CombineMsgInfo[size];
        }
    };

    /**
     * 获取消息发送者的用户 Id。
     *
     * @return 消息发送者的用户id。
     */
    public String getFromUserId() {
        return fromUserId;
    }

    /**
     * 设置消息发送者的用户 Id。
     *
     * @param fromUserId 消息发送者的用户id。
     */
    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * 获取目标 Id， 根据不同的 ConversationType，可能是聊天室 Id、讨论组 Id、群组 Id 或用户 Id。
     *
     * @return 目标 Id。
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * 设置目标 Id， 根据不同的 ConversationType，可能是聊天室 Id、讨论组 Id、群组 Id 或用户 Id。
     *
     * @param targetId 会话id。
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取消息实体类。
     *
     * @return 消息实体类。
     */
    public MessageContent getContent() {
        return content;
    }

    /**
     * 设置消息实体类。
     *
     * @param content 消息实体类。
     */
    public void setContent(MessageContent content) {
        this.content = content;
    }
}

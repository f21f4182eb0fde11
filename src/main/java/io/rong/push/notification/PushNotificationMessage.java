/*
 * Holds the seven text fields of a pushed notification and carries them across component or
 * process boundaries as a Parcelable. writeToParcel and CREATOR must handle the same fields in the
 * same order; a field added to one and not the other shifts every later value.
 */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

/** A pushed notification: who sent what in which conversation, and the intent its click opens. */
public class PushNotificationMessage implements Parcelable {
    /**
     * Any field may be null, as set by a caller or read back from a parcel; PushUtils fills absent
     * ones with empty strings instead.
     */
    private String pushId;
    private String conversationType;
    private String targetId;
    private String senderId;
    private String objectName;
    private String pushContent;
    private String intent;

    public PushNotificationMessage() {}

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * pushContent is only set here and travels through the parcel like the other fields.
     */
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /** The intent URI that a click opens; empty for the app's launch activity. */
    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is pushId, conversationType, targetId, senderId, objectName, pushContent,
        // intent; writeString keeps nulls, so a null field reads back as null.
        dest.writeString(pushId);
        dest.writeString(conversationType);
        dest.writeString(targetId);
        dest.writeString(senderId);
        dest.writeString(objectName);
        dest.writeString(pushContent);
        dest.writeString(intent);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            // Fields are assigned directly rather than through setters, in the order writeToParcel
            // used.
            PushNotificationMessage message = new PushNotificationMessage();
            message.pushId = in.readString();
            message.conversationType = in.readString();
            message.targetId = in.readString();
            message.senderId = in.readString();
            message.objectName = in.readString();
            message.pushContent = in.readString();
            message.intent = in.readString();
            return message;
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}

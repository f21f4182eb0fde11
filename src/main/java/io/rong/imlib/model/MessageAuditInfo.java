/*
 * Carries a message's audit settings: an audit type plus project and strategy strings, set once
 * through the public constructor because the setters are private. The object travels across
 * Android's Parcel by writing project, then the type's integer value, then strategy. The protected
 * Parcel constructor reads them back in that same order, and CREATOR is the entry point Android
 * uses to rebuild it.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * @name MessageAuditInfo
 * @description 消息审核信息
 * @ingroup io.rong.imlib.model
 */
public class MessageAuditInfo implements Parcelable {

    private MessageAuditType type;
    private String project;
    private String strategy;

    public MessageAuditInfo(MessageAuditType type, String project, String strategy) {
        this.type = type;
        this.project = project;
        this.strategy = strategy;
    }

    public MessageAuditType getType() {
        return type;
    }

    private void setType(MessageAuditType type) {
        this.type = type;
    }

    public String getProject() {
        return project;
    }

    private void setProject(String project) {
        this.project = project;
    }

    public String getStrategy() {
        return strategy;
    }

    private void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls type.getValue(), so the type must be non-null here, unlike project and strategy,
        // which are simply concatenated even when null.
        return "MessageAuditInfo{"
                + "type="
                + type.getValue()
                + ", project="
                + project
                + ", strategy="
                + strategy
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor below; swapping any
        // two writes would feed a string slot to readInt or shift the fields.
        dest.writeString(project);
        dest.writeInt(type.getValue());
        dest.writeString(strategy);
    }

    protected MessageAuditInfo(Parcel in) {
        project = in.readString();
        // The type is restored from the int written by getValue(), so getValue and valueOf must
        // stay inverse for each audit type.
        type = MessageAuditType.valueOf(in.readInt());
        strategy = in.readString();
    }

    public static final Creator<MessageAuditInfo> CREATOR =
            new Creator<MessageAuditInfo>() {
                @Override
                public MessageAuditInfo createFromParcel(Parcel in) {
                    return new MessageAuditInfo(in);
                }

                @Override
                public MessageAuditInfo[] newArray(int size) {
                    return new MessageAuditInfo[size];
                }
            };
}

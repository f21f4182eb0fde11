/*
 * Holds per-message delivery settings, currently a single flag saying whether the message's
 * notification is disabled. It is set either with the setter or through Builder, and it crosses
 * process boundaries via Parcel as one byte.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息配置，例如是否禁用通知。
 */
public class MessageConfig implements Parcelable {
    private static final String TAG = "MessageConfig";

    private boolean disableNotification;

    public boolean isDisableNotification() {
        return disableNotification;
    }

    public void setDisableNotification(boolean disableNotification) {
        this.disableNotification = disableNotification;
    }

    /**
     * Collects the flag before building; each build() call returns a new MessageConfig, so one
     * Builder can produce several independent configs.
     */
    public static class Builder {
        private boolean disableNotification;

        public Builder setDisableNotification(boolean disableNotification) {
            this.disableNotification = disableNotification;
            return this;
        }

        public MessageConfig build() {
            MessageConfig messageConfig = new MessageConfig();
            messageConfig.setDisableNotification(disableNotification);
            return messageConfig;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the boolean as byte 1 or 0; the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.disableNotification ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves disableNotification at Java's default of false, so notifications stay enabled unless
     * set otherwise.
     */
    public MessageConfig() {}

    protected MessageConfig(Parcel in) {
        this.disableNotification = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MessageConfig> CREATOR =
            new Parcelable.Creator<MessageConfig>() {
                @Override
                public MessageConfig createFromParcel(Parcel source) {
                    return new MessageConfig(source);
                }

                @Override
                public MessageConfig[] newArray(int size) {
                    return new MessageConfig[size];
                }
            };
}

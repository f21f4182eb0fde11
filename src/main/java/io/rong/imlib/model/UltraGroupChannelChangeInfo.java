/*
 * A parcelable record of one ultra group channel change. Instances are built from a parcel that
 * holds the channel identifier and then the change time, and writeToParcel emits the same two
 * fields in that order. The time can be replaced afterwards through setTimestamp.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * What every ultra group channel change carries: the channel and when it changed.
 */
public class UltraGroupChannelChangeInfo implements Parcelable {
    private ConversationIdentifier conversationIdentifier;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, conversationIdentifier);
        ParcelUtils.writeToParcel(dest, timestamp);
    }

    protected UltraGroupChannelChangeInfo(Parcel in) {
        // The identifier is read as a nested ConversationIdentifier, so it has to come before the
        // long time, in the same order writeToParcel uses.
        conversationIdentifier = ParcelUtils.readFromParcel(in, ConversationIdentifier.class);
        timestamp = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<UltraGroupChannelChangeInfo> CREATOR = new Creator<UltraGroupChannelChangeInfo>() {
        @Override
        public UltraGroupChannelChangeInfo createFromParcel(Parcel source) {
            return new UltraGroupChannelChangeInfo(source);
        }

        @Override
        public UltraGroupChannelChangeInfo[] newArray(int size) {
            return new UltraGroupChannelChangeInfo[size];
        }
    };
}

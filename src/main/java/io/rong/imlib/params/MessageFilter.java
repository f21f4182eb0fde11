/*
 * A mutable search filter whose two lists start as null and are filled through setters. It crosses
 * the binder as the sender list followed by the object name list, and toString prints both for
 * logs.
 */
package io.rong.imlib.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Limits a message search to some senders and some object names; a null list does not limit.
 */
public class MessageFilter implements Parcelable {
    private List<String> senderUserIds;
    private List<String> objectNames;

    public MessageFilter() {
    }

    public List<String> getSenderUserIds() {
        return senderUserIds;
    }

    public void setSenderUserIds(List<String> senderUserIds) {
        this.senderUserIds = senderUserIds;
    }

    public List<String> getObjectNames() {
        return objectNames;
    }

    public void setObjectNames(List<String> objectNames) {
        this.objectNames = objectNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the lists back in this same order. A null list is written
        // as a null marker and read back as null, so a filter without a limit stays unlimited
        // after the trip.
        dest.writeStringList(senderUserIds);
        dest.writeStringList(objectNames);
    }

    protected MessageFilter(Parcel in) {
        senderUserIds = in.createStringArrayList();
        objectNames = in.createStringArrayList();
    }

    public static final Creator<MessageFilter> CREATOR = new Creator<MessageFilter>() {
        @Override
        public MessageFilter createFromParcel(Parcel in) {
            return new MessageFilter(in);
        }

        @Override
        public MessageFilter[] newArray(int size) {
            return new MessageFilter[size];
        }
    };

    @Override
    public String toString() {
        return "MessageFilter{senderUserIds=" + senderUserIds + ", objectNames=" + objectNames + '}';
    }
}

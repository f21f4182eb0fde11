/*
 * A parcelable request naming one subscription type, an expiry and the target user ids, built by
 * either public constructor and sent across the binder. The type travels as its integer code or a
 * null marker, followed by the expiry and the id list, and the Parcel constructor reads them back
 * in that same order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

/**
 * A request to subscribe to, unsubscribe from, or query one kind of event about a list of users.
 * The expiry is in seconds.
 */
public class SubscribeEventRequest implements Parcelable {
    private SubscribeEvent.SubscribeType subscribeType;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int expiry;
    private List<String> userIds;

    public SubscribeEventRequest(SubscribeEvent.SubscribeType subscribeType, List<String> userIds) {
        this.subscribeType = subscribeType;
        this.userIds = userIds;
    }

    public SubscribeEventRequest(SubscribeEvent.SubscribeType subscribeType, int expiry, List<String> userIds) {
        this.subscribeType = subscribeType;
        this.expiry = expiry;
        this.userIds = userIds;
    }

    public SubscribeEvent.SubscribeType getSubscribeType() {
        return subscribeType;
    }

    public int getExpiry() {
        return expiry;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null Integer so that the reader can restore null rather than
        // some default type.
        ParcelUtils.writeToParcel(dest, subscribeType == null ? null : Integer.valueOf(subscribeType.getType()));
        ParcelUtils.writeToParcel(dest, expiry);
        dest.writeStringList(userIds);
    }

    protected SubscribeEventRequest(Parcel in) {
        Integer type = ParcelUtils.readIntFromParcel(in);
        // A code with no matching constant becomes ONLINE_STATUS through valueOf; for example, 4
        // reads back as FRIEND_USER_PROFILE.
        subscribeType = type == null ? null : SubscribeEvent.SubscribeType.valueOf(type.intValue());
        expiry = ParcelUtils.readIntFromParcel(in);
        // A null list written by writeStringList comes back as null, not as an empty list.
        userIds = in.createStringArrayList();
    }

    public static final Creator<SubscribeEventRequest> CREATOR = new Creator<SubscribeEventRequest>() {
        @Override
        public SubscribeEventRequest createFromParcel(Parcel source) {
            return new SubscribeEventRequest(source);
        }

        @Override
        public SubscribeEventRequest[] newArray(int size) {
            return new SubscribeEventRequest[size];
        }
    };
}

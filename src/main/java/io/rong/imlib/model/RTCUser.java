/*
 * Pairs a user id with a string-to-string map and parcels them, the id as a string and the map as
 * one Serializable object. The field's HashMap type matches the unchecked cast applied when the
 * map is read back.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RTCUser implements Parcelable{
    private String uid;
    private HashMap<String,String> data;

    public String getUid() {
        return uid;
    }

    /**
     * Returns the stored map itself, so any change the caller makes to it alters this user's data.
     */
    public HashMap<String, String> getData() {
        return data;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeSerializable(data);
    }

    public RTCUser(){}

    protected RTCUser(Parcel in) {
        uid = in.readString();
        // The cast is unchecked. readSerializable returns whatever object was written, and only
        // writeToParcel's use of this same field makes it a HashMap of strings.
        data = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<RTCUser> CREATOR = new Creator<RTCUser>() {
        @Override
        public RTCUser createFromParcel(Parcel source) {
            return new RTCUser(source);
        }

        @Override
        public RTCUser[] newArray(int size) {
            return new RTCUser[size];
        }
    };
}

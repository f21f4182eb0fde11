/*
 * A parcelable tag record whose id and name are fixed by the constructor, while the count and the
 * creation time are filled in later through setters and stay 0 until then. Its four fields cross
 * the binder in the fixed order id, name, count, time, which writeToParcel and the Parcel
 * constructor both follow.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A conversation tag: its id, its name, how many conversations carry it, and when it was made.
 */
public class TagInfo implements Parcelable {
    private String tagId;
    private String tagName;
    /**
     * The number of conversations that carry the tag; 0 until setCount is called.
     */
    private int count;
    private long timestamp;

    public TagInfo(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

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

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, tagId);
        ParcelUtils.writeToParcel(dest, tagName);
        ParcelUtils.writeToParcel(dest, count);
        ParcelUtils.writeToParcel(dest, timestamp);
    }

    protected TagInfo(Parcel in) {
        tagId = ParcelUtils.readFromParcel(in);
        tagName = ParcelUtils.readFromParcel(in);
        // Read with the int and long readers that match how count and timestamp were written, so
        // each field consumes exactly what was written for it.
        count = ParcelUtils.readIntFromParcel(in);
        timestamp = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel source) {
            return new TagInfo(source);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}

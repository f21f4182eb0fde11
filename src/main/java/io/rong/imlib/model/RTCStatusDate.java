/*
 * Holds one key-value entry with two flags, whether it is deleted automatically on sync and
 * whether it may overwrite, and moves it through a Parcel. Unlike the neighbouring models, it
 * calls Parcel directly rather than ParcelUtils. It writes the key and value strings first and
 * then each flag as one byte, and the protected constructor reads them back in that same order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RTCStatusDate implements Parcelable {
    /** Key-value 的键 */
    String key;
    /** Key-value 内容 */
    String value;
    /** Key-value 是否开启同步自动删除*/
    boolean autoDelete;
    /** Key-value 是否允许覆盖*/
    boolean overwrite;

    public RTCStatusDate() {
    }

    /**
     * Any nonzero byte reads back as true; writeToParcel only ever writes 0 or 1.
     */
    protected RTCStatusDate(Parcel in) {
        key = in.readString();
        value = in.readString();
        autoDelete = in.readByte() != 0;
        overwrite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeByte((byte) (autoDelete ? 1 : 0));
        dest.writeByte((byte) (overwrite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR hands Android's unmarshalling the protected Parcel constructor.
     */
    public static final Creator<RTCStatusDate> CREATOR = new Creator<RTCStatusDate>() {
        @Override
        public RTCStatusDate createFromParcel(Parcel in) {
            return new RTCStatusDate(in);
        }

        @Override
        public RTCStatusDate[] newArray(int size) {
            return new RTCStatusDate[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}

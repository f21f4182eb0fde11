package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a message arrived: how many are still to come in this batch, whether it came in a
 * package, and whether it was stored while the user was offline.
 */
public class ReceivedProfile implements Parcelable {
    private final int left;
    private final boolean hasPackage;
    private final boolean offline;

    public ReceivedProfile(int left, boolean hasPackage, boolean offline) {
        this.left = left;
        this.hasPackage = hasPackage;
        this.offline = offline;
    }

    public int getLeft() {
        return left;
    }

    public boolean hasPackage() {
        return hasPackage;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(hasPackage ? 1 : 0);
        dest.writeInt(offline ? 1 : 0);
    }

    protected ReceivedProfile(Parcel in) {
        left = in.readInt();
        hasPackage = in.readInt() == 1;
        offline = in.readInt() == 1;
    }

    public static final Creator<ReceivedProfile> CREATOR = new Creator<ReceivedProfile>() {
        @Override
        public ReceivedProfile createFromParcel(Parcel source) {
            return new ReceivedProfile(source);
        }

        @Override
        public ReceivedProfile[] newArray(int size) {
            return new ReceivedProfile[size];
        }
    };
}

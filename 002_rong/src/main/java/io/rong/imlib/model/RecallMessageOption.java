package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * How a message is recalled: as an admin, and whether it is deleted rather than replaced by a
 * recall notice.
 */
public class RecallMessageOption implements Parcelable {
    private boolean isAdmin;
    private boolean isDelete;

    public RecallMessageOption() {
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, isAdmin ? 1 : 0);
        ParcelUtils.writeToParcel(dest, isDelete ? 1 : 0);
    }

    protected RecallMessageOption(Parcel in) {
        isAdmin = ParcelUtils.readIntFromParcel(in) == 1;
        isDelete = ParcelUtils.readIntFromParcel(in) == 1;
    }

    public static final Creator<RecallMessageOption> CREATOR = new Creator<RecallMessageOption>() {
        @Override
        public RecallMessageOption createFromParcel(Parcel source) {
            return new RecallMessageOption(source);
        }

        @Override
        public RecallMessageOption[] newArray(int size) {
            return new RecallMessageOption[size];
        }
    };
}

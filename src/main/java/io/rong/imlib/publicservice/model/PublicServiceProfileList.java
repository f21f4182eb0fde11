/*
 * Wraps a list of account profiles in one Parcelable, so the whole list can cross a process
 * boundary as a single object. The list goes through ParcelUtils, which relies on
 * PublicServiceProfile's own Parcel support for each element.
 */
package io.rong.imlib.publicservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

/**
 * A list of public service accounts, as one result object.
 */
public class PublicServiceProfileList implements Parcelable {
    private List<PublicServiceProfile> publicServiceData;

    public PublicServiceProfileList(List<PublicServiceProfile> publicServiceData) {
        // The list reference is stored as passed, not copied, so later changes the caller makes to
        // it show through getPublicServiceData.
        this.publicServiceData = publicServiceData;
    }

    public List<PublicServiceProfile> getPublicServiceData() {
        return publicServiceData;
    }

    protected PublicServiceProfileList(Parcel in) {
        // Each element is rebuilt with PublicServiceProfile's Parcel support, in the form
        // writeToParcel wrote it.
        publicServiceData = ParcelUtils.readListFromParcel(in, PublicServiceProfile.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, publicServiceData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceProfileList> CREATOR = new Creator<PublicServiceProfileList>() {
        @Override
        public PublicServiceProfileList createFromParcel(Parcel source) {
            return new PublicServiceProfileList(source);
        }

        @Override
        public PublicServiceProfileList[] newArray(int size) {
            return new PublicServiceProfileList[size];
        }
    };
}

package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one result object of any Parcelable type across the binder. The content keeps its own
 * class when parcelled, so the receiver can test it with instanceof.
 */
public class RemoteModelWrap implements Parcelable {
    private Parcelable content;

    public RemoteModelWrap() {
    }

    public RemoteModelWrap(Parcelable content) {
        this.content = content;
    }

    /**
     * The wrapped object, or null.
     */
    public Parcelable getContent() {
        return content;
    }

    protected RemoteModelWrap(Parcel in) {
        // The library's own class loader, so that the library's model classes can be found.
        content = in.readParcelable(RemoteModelWrap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class name before the content, or a null marker.
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteModelWrap> CREATOR = new Creator<RemoteModelWrap>() {
        @Override
        public RemoteModelWrap createFromParcel(Parcel source) {
            return new RemoteModelWrap(source);
        }

        @Override
        public RemoteModelWrap[] newArray(int size) {
            return new RemoteModelWrap[size];
        }
    };
}

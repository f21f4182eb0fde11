/*
 * A mutable holder for one account's id, name, portrait URI, extra string and conversation type,
 * filled through setters and passed between processes as a Parcel. The portrait travels as its
 * string form and is parsed back into a Uri. The type travels as its int value, with -1 marking
 * null. The Parcel constructor and writeToParcel must therefore read and write the five values in
 * the same order.
 */
package io.rong.imlib.publicservice.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.Conversation;

/**
 * A public service account: its id, name, portrait and kind (PUBLIC_SERVICE or
 * APP_PUBLIC_SERVICE).
 */
public class PublicServiceProfile implements Parcelable {
    private String targetId;
    private String name;
    private Uri portraitUri;
    private String extra;
    private Conversation.ConversationType publicServiceType;

    /**
     * Leaves every field null, so callers fill them through the setters.
     */
    public PublicServiceProfile() {
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Conversation.ConversationType getPublicServiceType() {
        return publicServiceType;
    }

    public void setPublicServiceType(Conversation.ConversationType publicServiceType) {
        this.publicServiceType = publicServiceType;
    }

    protected PublicServiceProfile(Parcel in) {
        targetId = ParcelUtils.readFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        String uri = ParcelUtils.readFromParcel(in);
        // A null string restores a null Uri, which matches the null written for a missing
        // portrait.
        portraitUri = uri == null ? null : Uri.parse(uri);
        extra = ParcelUtils.readFromParcel(in);
        // -1 stands for no type.
        int type = ParcelUtils.readIntFromParcel(in);
        publicServiceType = type == -1 ? null : Conversation.ConversationType.setValue(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, targetId);
        ParcelUtils.writeToParcel(dest, name);
        // The Uri is written as its string form, so the reader can rebuild an equal Uri with
        // Uri.parse.
        ParcelUtils.writeToParcel(dest, portraitUri == null ? null : portraitUri.toString());
        ParcelUtils.writeToParcel(dest, extra);
        // A null type is written as -1, the value the Parcel constructor checks before calling
        // setValue. A real type whose getValue returned -1 would therefore come back as null.
        ParcelUtils.writeToParcel(dest, publicServiceType == null ? -1 : publicServiceType.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceProfile> CREATOR = new Creator<PublicServiceProfile>() {
        @Override
        public PublicServiceProfile createFromParcel(Parcel source) {
            return new PublicServiceProfile(source);
        }

        @Override
        public PublicServiceProfile[] newArray(int size) {
            return new PublicServiceProfile[size];
        }
    };
}

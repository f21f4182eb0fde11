package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * Extra switches for sending one message.
 */
public class SendMessageOption implements Parcelable {
    private boolean isVoIPPush;

    public SendMessageOption() {
    }

    public boolean isVoIPPush() {
        return isVoIPPush;
    }

    public void setVoIPPush(boolean isVoIPPush) {
        this.isVoIPPush = isVoIPPush;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, isVoIPPush ? 1 : 0);
    }

    protected SendMessageOption(Parcel in) {
        isVoIPPush = ParcelUtils.readIntFromParcel(in) == 1;
    }

    public static final Creator<SendMessageOption> CREATOR = new Creator<SendMessageOption>() {
        @Override
        public SendMessageOption createFromParcel(Parcel source) {
            return new SendMessageOption(source);
        }

        @Override
        public SendMessageOption[] newArray(int size) {
            return new SendMessageOption[size];
        }
    };
}

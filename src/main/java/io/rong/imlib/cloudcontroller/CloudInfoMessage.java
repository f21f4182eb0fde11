/*
 * A message type registered under the "RC:CCConfigChangeRequestMsg" tag with flag 0 that carries
 * no data. Both constructors ignore their input, `writeToParcel` writes nothing and `encode`
 * returns a fixed value that does not depend on any state.
 */
package io.rong.imlib.cloudcontroller;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:CCConfigChangeRequestMsg", flag = 0)
public final class CloudInfoMessage extends MessageContent {
    public CloudInfoMessage(byte[] data) {}

    @Override
    public byte[] encode() {
        return "".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {}

    /**
     * The creator builds each instance through the `Parcel` constructor, which reads nothing, so
     * unparcelling consumes no bytes from the source parcel.
     */
    public static final Parcelable.Creator<CloudInfoMessage> CREATOR = new Parcelable.Creator<CloudInfoMessage>() {
        @Override
        public CloudInfoMessage createFromParcel(Parcel source) {
            return new CloudInfoMessage(source);
        }

        @Override
        public CloudInfoMessage[] newArray(int size) {
            return new CloudInfoMessage[size];
        }
    };

    public CloudInfoMessage(Parcel in) {}
}

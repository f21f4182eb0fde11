/*
 * Holds a GIF's local path, remote URL and byte size, and converts them both ways: to and from
 * UTF-8 JSON through the byte[] constructor and encode, and to and from an Android Parcel through
 * writeToParcel, the Parcel constructor and CREATOR. The JSON keys are remoteUrl, localPath and
 * gifDataSize. The two URIs are kept by MediaMessageContent and pass through parseUri when
 * decoded.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An animated GIF image. Its remote URI is the media URL set after upload.
 */
@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class GIFMessage extends MediaMessageContent {
    private static final String TAG = "GIFMessage";

    /** File size in bytes. */
    private long gifDataSize;

    public GIFMessage() {
    }

    /**
     * A null array leaves every field at its default. Only the JSONObject constructor can throw
     * here, so bad JSON is logged and the object keeps all its defaults. A missing URI key reads
     * as empty text, which parseUri turns into null, and a missing size reads as 0.
     */
    public GIFMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            setMediaUrl(parseUri(json.optString("remoteUrl")));
            setLocalPath(parseUri(json.optString("localPath")));
            gifDataSize = json.optLong("gifDataSize");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Null URIs are left out rather than written as text, so decoding the result gives
            // null back for them.
            if (getMediaUrl() != null) {
                json.put("remoteUrl", getMediaUrl().toString());
            }
            if (getLocalPath() != null) {
                json.put("localPath", getLocalPath().toString());
            }
            json.put("gifDataSize", gifDataSize);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void setRemoteUri(Uri remoteUri) {
        setMediaUrl(remoteUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        ParcelUtils.writeToParcel(dest, gifDataSize);
    }

    protected GIFMessage(Parcel in) {
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        gifDataSize = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(Parcel source) {
            return new GIFMessage(source);
        }

        @Override
        public GIFMessage[] newArray(int size) {
            return new GIFMessage[size];
        }
    };
}

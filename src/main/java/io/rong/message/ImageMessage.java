/*
 * Holds an image's local path, its remote URL and a flag for sending the original, and converts
 * them to and from UTF-8 JSON with the keys imageUri, localPath and full. It also converts them to
 * and from an Android Parcel. The URIs are kept by MediaMessageContent, and setRemoteUri is
 * another way into setMediaUrl.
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
 * An image. Its remote URI is the media URL set after upload.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private static final String TAG = "ImageMessage";

    /** True when the original image is sent rather than a compressed copy. */
    private boolean full;

    public ImageMessage() {
    }

    /**
     * Null data or unparseable JSON (logged) leaves both URIs null and full false. A missing
     * imageUri or localPath key reads as empty text, which parseUri turns into null.
     */
    public ImageMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            setMediaUrl(parseUri(json.optString("imageUri")));
            setLocalPath(parseUri(json.optString("localPath")));
            full = json.optBoolean("full");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (getMediaUrl() != null) {
                json.put("imageUri", getMediaUrl().toString());
            }
            if (getLocalPath() != null) {
                json.put("localPath", getLocalPath().toString());
            }
            json.put("full", full);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Stores the uploaded image's URL, which encode writes under imageUri.
     */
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
        // The flag travels as an int, 1 for true and 0 for false. The Parcel constructor treats
        // only 1 as true, so both sides must keep this encoding.
        ParcelUtils.writeToParcel(dest, full ? 1 : 0);
    }

    protected ImageMessage(Parcel in) {
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        full = ParcelUtils.readIntFromParcel(in) == 1;
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}

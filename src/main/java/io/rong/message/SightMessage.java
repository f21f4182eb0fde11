/*
 * Holds a short video's local path and remote URL, both inherited from MediaMessageContent, plus
 * its length, byte size, name and an original flag. These convert to and from UTF-8 JSON with the
 * keys sightUrl, localPath, duration, size, name and original. writeToParcel and the Parcel
 * constructor move the same six values through an Android Parcel in one fixed order, and CREATOR
 * rebuilds instances. setSize and setName let the file's details be filled in after construction.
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
 * A short video. Unless it is sent as the original, the uploader compresses it first and then
 * sets the compressed file as the local path and its size.
 */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class SightMessage extends MediaMessageContent {
    private static final String TAG = "SightMessage";

    /** Length in seconds. */
    private int duration;
    /** Size in bytes. */
    private long size;
    private String name;
    /**
     * Has no setter, so only the byte[] and Parcel constructors set it. A SightMessage built with
     * the no-argument constructor keeps it false.
     */
    private boolean original;

    public SightMessage() {
    }

    /**
     * Null data or JSON that fails to parse (logged) leaves both URIs and the name null, the
     * numbers 0 and original false. Missing URI keys read as empty text, which parseUri turns into
     * null, while a missing name reads as an empty string.
     */
    public SightMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            setMediaUrl(parseUri(json.optString("sightUrl")));
            setLocalPath(parseUri(json.optString("localPath")));
            duration = json.optInt("duration");
            size = json.optLong("size");
            name = json.optString("name");
            original = json.optBoolean("original");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // The URIs and the name are written only when non-null, while duration, size and
            // original are always written. For example, a 12-second, 2048-byte clip encodes
            // duration 12 and size 2048.
            if (getMediaUrl() != null) {
                json.put("sightUrl", getMediaUrl().toString());
            }
            if (getLocalPath() != null) {
                json.put("localPath", getLocalPath().toString());
            }
            json.put("duration", duration);
            json.put("size", size);
            if (name != null) {
                json.put("name", name);
            }
            json.put("original", original);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOriginal() {
        return original;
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
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, name);
        // The flag is sent as 1 or 0, and the Parcel constructor treats only 1 as true.
        ParcelUtils.writeToParcel(dest, original ? 1 : 0);
    }

    protected SightMessage(Parcel in) {
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        duration = ParcelUtils.readIntFromParcel(in);
        size = ParcelUtils.readLongFromParcel(in);
        name = ParcelUtils.readFromParcel(in);
        original = ParcelUtils.readIntFromParcel(in) == 1;
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel source) {
            return new SightMessage(source);
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}

/*
 * Carries a file's name, size and type, plus two URIs inherited from MediaMessageContent, and
 * converts them to and from a UTF-8 JSON body and a Parcel. In the body, the remote URI is stored
 * as "fileUrl" and the local one as "localPath", both as strings that are parsed back with
 * parseUri. In the Parcel the URIs travel as Uri objects, the local path before the media URL.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A file of any kind. Its file URL is the media URL set after upload.
 */
@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    private static final String TAG = "FileMessage";

    private String name;
    /** Size in bytes. */
    private long size;
    /** File type, the name's extension. */
    private String type;

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        if (data == null) {
            // A null body leaves the default state: null strings and a size of 0.
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            name = json.optString("name");
            // optLong gives 0 when "size" is missing or not a number, and turns a numeric string
            // such as "12" into 12.
            size = json.optLong("size");
            type = json.optString("type");
            // An absent key reaches parseUri as "", because optString never returns null.
            setMediaUrl(parseUri(json.optString("fileUrl")));
            setLocalPath(parseUri(json.optString("localPath")));
        } catch (JSONException e) {
            // A body that is not JSON is logged and leaves every field at its default.
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (name != null) {
                json.put("name", name);
            }
            // The size is written even when it is 0, unlike the string fields, which are left out
            // when null.
            json.put("size", size);
            if (type != null) {
                json.put("type", type);
            }
            if (getMediaUrl() != null) {
                // Each Uri is stored as its string form, which the byte[] constructor parses back.
                json.put("fileUrl", getMediaUrl().toString());
            }
            if (getLocalPath() != null) {
                json.put("localPath", getLocalPath().toString());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
    }

    protected FileMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        size = ParcelUtils.readLongFromParcel(in);
        type = ParcelUtils.readFromParcel(in);
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}

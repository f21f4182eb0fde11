/*
 * Holds the streamed text received so far and whether it is complete. The byte[] constructor
 * decodes these from UTF-8 JSON with the keys content and complete, and encode writes them back.
 * writeToParcel and the Parcel constructor with CREATOR move them through an Android Parcel. The
 * byte[] and Parcel constructors are the only ones, so every instance comes from received data or
 * a parcel.
 */
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Text that arrives in pieces from the server; it can be received but not sent.
 */
@MessageTag(value = "RC:StreamMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class StreamMessage extends MessageContent {
    private static final String TAG = "StreamMessage";

    /** The text received so far. */
    private String content;
    /** True once the last piece has arrived. */
    private boolean complete;

    /**
     * Null data or unparseable JSON (logged) leaves content null and complete false. A missing
     * content key reads as an empty string.
     */
    public StreamMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = json.optString("content");
            complete = json.optBoolean("complete");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null content is left out, while complete is always written, false included.
            if (content != null) {
                json.put("content", content);
            }
            json.put("complete", complete);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        // complete is sent as the int 1 or 0, and it is read back as true only for 1.
        ParcelUtils.writeToParcel(dest, complete ? 1 : 0);
    }

    protected StreamMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        complete = ParcelUtils.readIntFromParcel(in) == 1;
    }

    public static final Creator<StreamMessage> CREATOR = new Creator<StreamMessage>() {
        @Override
        public StreamMessage createFromParcel(Parcel source) {
            return new StreamMessage(source);
        }

        @Override
        public StreamMessage[] newArray(int size) {
            return new StreamMessage[size];
        }
    };
}

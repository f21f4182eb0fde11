/*
 * Carries a discussion change as a persisted message of type RC:DizNtf. The byte constructor
 * parses UTF-8 JSON into three fields, and encode writes them back. The Parcel constructor and
 * writeToParcel move the same fields between processes. Each pair must keep the same keys or field
 * order, or a round trip mixes up the values.
 */
package io.rong.imlib.discussion.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change to a discussion, made by the operator. Body: {"type", "operator", "extension"}. Type 4
 * means members were removed; the extension then holds their ids, comma-separated.
 */
@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends MessageContent {
    private static final String TAG = "DiscussionNotificationMessage";

    private int type;
    private String operator;
    private String extension;

    /**
     * Parsing uses optInt and optString, so a missing key gives type 0 and an empty operator or
     * extension, not an error. Only bytes that are not a JSON object throw. The fields then keep
     * their defaults (0, null, null), and the message is still built.
     */
    public DiscussionNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = json.optInt("type");
            operator = json.optString("operator");
            extension = json.optString("extension");
        } catch (JSONException e) {
            RLog.e(TAG, "DiscussionNotificationMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // Null fields are left out rather than written as JSON null, so a message that failed
            // to parse encodes as {"type":0}.
            if (operator != null) {
                json.put("operator", operator);
            }
            if (extension != null) {
                json.put("extension", extension);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public int getType() {
        return type;
    }

    /**
     * The id of the user who made the change.
     */
    public String getOperator() {
        return operator;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Reads in the order writeToParcel writes: type, operator, extension.
     */
    protected DiscussionNotificationMessage(Parcel in) {
        type = ParcelUtils.readIntFromParcel(in);
        operator = ParcelUtils.readFromParcel(in);
        extension = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, operator);
        ParcelUtils.writeToParcel(dest, extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
        @Override
        public DiscussionNotificationMessage createFromParcel(Parcel source) {
            return new DiscussionNotificationMessage(source);
        }

        @Override
        public DiscussionNotificationMessage[] newArray(int size) {
            return new DiscussionNotificationMessage[size];
        }
    };
}

/*
 * Converts a command message both ways between a UTF-8 JSON body and three optional string fields.
 * The byte[] constructor parses the body into command, data and extra. encode writes back only the
 * fields that are non-null. For passing between processes, a separate Parcel path copies the same
 * three strings in a fixed order, and the Parcel constructor and writeToParcel must keep that
 * order in step.
 */
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command to or from a public service account, such as a menu click. Body: {"command", "data",
 * "extra"}.
 */
@MessageTag(value = "RC:PSCmd", flag = MessageTag.NONE)
public class PublicServiceCommandMessage extends MessageContent {
    private static final String TAG = "PublicServiceCommandMessage";

    private String command;
    private String data;
    private String extra;

    public PublicServiceCommandMessage(byte[] bytes) {
        try {
            // If the bytes are not valid JSON, the exception is logged and all three fields stay
            // null, so no exception leaves the constructor. A missing key becomes "" through
            // optString, not null. For example, {"command":"click"} decodes with data and extra
            // set to "", and encode then emits {"command":"click","data":"","extra":""}.
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            command = json.optString("command");
            data = json.optString("data");
            extra = json.optString("extra");
        } catch (JSONException e) {
            RLog.e(TAG, "PublicServiceCommandMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the body rather than written as JSON null. Only a failed
            // decode or a null read from the Parcel leaves a field null.
            if (command != null) {
                json.put("command", command);
            }
            if (data != null) {
                json.put("data", data);
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    protected PublicServiceCommandMessage(Parcel in) {
        command = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, command);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceCommandMessage> CREATOR = new Creator<PublicServiceCommandMessage>() {
        @Override
        public PublicServiceCommandMessage createFromParcel(Parcel source) {
            return new PublicServiceCommandMessage(source);
        }

        @Override
        public PublicServiceCommandMessage[] newArray(int size) {
            return new PublicServiceCommandMessage[size];
        }
    };
}

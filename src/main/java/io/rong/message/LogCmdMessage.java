/*
 * Carries a log upload command made of an id, a uri and a start and end time. In JSON these use
 * the keys logId, uri, startTime and endTime; in a Parcel they are four entries written and read
 * in the same order. The four-argument constructor builds a command, and the byte[] constructor
 * and encode convert to and from JSON. The Parcel constructor with CREATOR rebuilds what
 * writeToParcel wrote.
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
 * A command to upload the client log written between a start and an end time.
 */
@MessageTag(value = "RC:LogCmdMsg", flag = MessageTag.NONE)
public class LogCmdMessage extends MessageContent {
    private static final String TAG = "LogCmdMessage";

    private String logId;
    private String uri;
    private long startTime;
    private long endTime;

    public LogCmdMessage(String logId, String uri, long startTime, long endTime) {
        this.logId = logId;
        this.uri = uri;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Null data or JSON that does not parse (logged) leaves both strings null and both times 0. A
     * missing string key reads as empty text rather than null, and a missing time reads as 0.
     */
    public LogCmdMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            logId = json.optString("logId");
            uri = json.optString("uri");
            startTime = json.optLong("startTime");
            endTime = json.optLong("endTime");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Null strings are left out rather than written as JSON null. The two times are always
            // written as numbers, 0 included.
            if (logId != null) {
                json.put("logId", logId);
            }
            if (uri != null) {
                json.put("uri", uri);
            }
            json.put("startTime", startTime);
            json.put("endTime", endTime);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getLogId() {
        return logId;
    }

    public String getUri() {
        return uri;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, logId);
        ParcelUtils.writeToParcel(dest, uri);
        ParcelUtils.writeToParcel(dest, startTime);
        ParcelUtils.writeToParcel(dest, endTime);
    }

    /**
     * Reads the strings with the untyped readFromParcel and the times with readLongFromParcel,
     * matching the type writeToParcel used at each position.
     */
    protected LogCmdMessage(Parcel in) {
        logId = ParcelUtils.readFromParcel(in);
        uri = ParcelUtils.readFromParcel(in);
        startTime = ParcelUtils.readLongFromParcel(in);
        endTime = ParcelUtils.readLongFromParcel(in);
    }

    public static final Creator<LogCmdMessage> CREATOR = new Creator<LogCmdMessage>() {
        @Override
        public LogCmdMessage createFromParcel(Parcel source) {
            return new LogCmdMessage(source);
        }

        @Override
        public LogCmdMessage[] newArray(int size) {
            return new LogCmdMessage[size];
        }
    };
}

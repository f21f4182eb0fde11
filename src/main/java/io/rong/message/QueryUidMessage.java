/*
 * Carries uri, logId, a conversation type, target and channel ids, and a start and end time as
 * RC:QueryUidMsg content. The full constructor sets every field. encode writes them as a JSON
 * object in the platform default charset, and the byte[] constructor reads that object back. The
 * Parcel methods move the same seven values in a fixed order.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:QueryUidMsg", flag = MessageTag.NONE)
public class QueryUidMessage extends MessageContent {
    private String uri;
    private String logId;
    private int conversationType;
    private  String targetId;
    private String channelId;
    private long startTime;
    private long endTime;

    public String getUri() { return uri;}

    public String getLogId() { return  logId;}

    public int getConversationType() { return conversationType;}

    public String getTargetId() {return targetId;}

    public String getChannelId() {return channelId;}

    public long getStartTime() {return startTime;}

    public long getEndTime() {return endTime;}

    /**
     * Sets all seven fields as given, with no checks; null strings are allowed and are later left
     * out of the JSON that encode builds.
     */
    public QueryUidMessage(String uri, String logId, int conversationType, String targetId, String channelId, long startTime, long endTime) {
        this.uri = uri;
        this.logId = logId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public byte[] encode() {
        // The int and long fields are always written; a null string field is left out.
        JSONObject jsonObj = new JSONObject();
        try {
            String uri = getUri();
            if (uri != null) {
                jsonObj.put("uri", uri);
            }
            String logId = getLogId();
            if (logId != null) {
                jsonObj.put("logId", logId);
            }
            int conversationType = getConversationType();
            jsonObj.put("conversationType", conversationType);
            String targetId = getTargetId();
            if (targetId != null) {
                jsonObj.put("targetId", targetId);
            }
            channelId = getChannelId();
            if (channelId != null) {
                jsonObj.put("channelId", channelId);
            }
            long startTime = getStartTime();
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return jsonObj.toString().getBytes();
    }

    public QueryUidMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Missing keys give empty strings for the string fields and 0 for the numbers, so a
            // null id encoded earlier decodes as an empty string. Bytes that are not a JSON object
            // only log the error, leaving the strings null and the numbers 0.
            uri = jsonObj.optString("uri");
            logId = jsonObj.optString("logId");
            conversationType = jsonObj.optInt("conversationType");
            targetId = jsonObj.optString("targetId");
            channelId = jsonObj.optString("channelId");
            startTime = jsonObj.optLong("startTime");
            endTime = jsonObj.optLong("endTime");
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven values are written in exactly the order the Parcel constructor reads them;
        // reordering either side shifts every later value.
        ParcelUtils.writeToParcel(dest, getUri());
        ParcelUtils.writeToParcel(dest, getLogId());
        ParcelUtils.writeToParcel(dest, getConversationType());
        ParcelUtils.writeToParcel(dest, getTargetId());
        ParcelUtils.writeToParcel(dest, getChannelId());
        ParcelUtils.writeToParcel(dest, getStartTime());
        ParcelUtils.writeToParcel(dest, getEndTime());
    }

    public QueryUidMessage(Parcel in) {
        uri = ParcelUtils.readFromParcel(in);
        logId = ParcelUtils.readFromParcel(in);
        // The int and long fields use their typed read helpers, matching the typed writes in
        // writeToParcel.
        conversationType = ParcelUtils.readIntFromParcel(in);
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        startTime = ParcelUtils.readLongFromParcel(in);
        endTime = ParcelUtils.readLongFromParcel(in);
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<QueryUidMessage> CREATOR =
            new Parcelable.Creator<QueryUidMessage>() {
                @Override
                public QueryUidMessage createFromParcel(Parcel source) {
                    return new QueryUidMessage(source);
                }

                @Override
                public QueryUidMessage[] newArray(int size) {
                    return new QueryUidMessage[size];
                }
            };
}

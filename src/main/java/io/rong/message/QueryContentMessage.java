/*
 * Carries three strings, uri, logId and msgUids, as RC:QueryContMsg content. It encodes them as a
 * JSON object in the platform default charset and also moves them through a Parcel. Instances come
 * only from bytes or a Parcel, so only decoding sets the fields.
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

@MessageTag(value = "RC:QueryContMsg", flag = MessageTag.NONE)
public class QueryContentMessage extends MessageContent {
    private String uri;
    private String logId;
    private String msgUids;

    public String getUri() { return uri;}

    public String getLogId() { return  logId;}

    public String getMsgUids() { return msgUids;}

    @Override
    public byte[] encode() {
        // Null fields are left out rather than written as JSON null.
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
            String msgUids = getMsgUids();
            if (msgUids != null) {
                jsonObj.put("msgUids", msgUids);
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        return jsonObj.toString().getBytes();
    }

    public QueryContentMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString turns a missing key into an empty string, so a field that encode left out
            // comes back as an empty string, not null. Bytes that are not a JSON object only log
            // the error and leave all three fields null.
            uri = jsonObj.optString("uri");
            logId = jsonObj.optString("logId");
            msgUids = jsonObj.optString("msgUids");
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
        // The write order must match the reads in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUri());
        ParcelUtils.writeToParcel(dest, getLogId());
        ParcelUtils.writeToParcel(dest, getMsgUids());
    }

    public QueryContentMessage(Parcel in) {
        uri = ParcelUtils.readFromParcel(in);
        logId = ParcelUtils.readFromParcel(in);
        msgUids = ParcelUtils.readFromParcel(in);
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<QueryContentMessage> CREATOR =
            new Parcelable.Creator<QueryContentMessage>() {
                @Override
                public QueryContentMessage createFromParcel(Parcel source) {
                    return new QueryContentMessage(source);
                }

                @Override
                public QueryContentMessage[] newArray(int size) {
                    return new QueryContentMessage[size];
                }
            };
}

/*
 * Describes a recalled message by who recalled it, the recall time and the object name of the
 * recalled content. In JSON these use the keys operatorId, recallTime and originalObjectName; in a
 * Parcel they are three entries in that order. The three-argument constructor builds a
 * notification, and the byte[] constructor and encode are inverse JSON conversions. The Parcel
 * constructor with CREATOR rebuilds what writeToParcel wrote. Its tag carries only ISPERSISTED,
 * unlike the media contents here, which also carry ISCOUNTED.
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
 * Takes the place of a recalled message: who recalled it, when, and what kind it was.
 */
@MessageTag(value = "RC:RecallNtfMsg", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private static final String TAG = "RecallNotificationMessage";

    private String operatorId;
    /**
     * recallTime has no getter here; it is reachable only through encode and the Parcel.
     */
    private long recallTime;
    private String originalObjectName;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    /**
     * Null data or JSON that does not parse (logged) leaves both strings null and the time 0.
     * Missing string keys read as empty strings, and a missing time reads as 0.
     */
    public RecallNotificationMessage(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            operatorId = json.optString("operatorId");
            recallTime = json.optLong("recallTime");
            originalObjectName = json.optString("originalObjectName");
        } catch (JSONException e) {
            RLog.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Each string is put only when set, and recallTime always. A notification built with a
            // null operator therefore encodes just recallTime and originalObjectName.
            if (operatorId != null) {
                json.put("operatorId", operatorId);
            }
            json.put("recallTime", recallTime);
            if (originalObjectName != null) {
                json.put("originalObjectName", originalObjectName);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorId);
        ParcelUtils.writeToParcel(dest, recallTime);
        ParcelUtils.writeToParcel(dest, originalObjectName);
    }

    protected RecallNotificationMessage(Parcel in) {
        operatorId = ParcelUtils.readFromParcel(in);
        recallTime = ParcelUtils.readLongFromParcel(in);
        originalObjectName = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) {
            return new RecallNotificationMessage(source);
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}

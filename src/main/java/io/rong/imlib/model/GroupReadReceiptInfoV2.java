/*
 * Holds a group message's read-receipt state and converts it two ways: toJSON builds a JSON
 * object, and writeToParcel with the Parcel constructor carries it across processes. The responder
 * map (user id to read time) may be null. Both forms keep null distinct from empty: JSON leaves
 * the key out, and the parcel writes a size of -1.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.rlog.RLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-receipt state of a group message: whether the current user responded, how many members
 * read it, and who read it when (user id to read time).
 */
public class GroupReadReceiptInfoV2 implements Parcelable {
    private static final String TAG = "GroupReadReceiptInfoV2";

    private boolean hasRespond;
    private int readCount;
    private int totalCount;
    /**
     * Null until set, and null again after unparcelling when the writer's map was null, so callers
     * must check it before iterating.
     */
    private HashMap<String, Long> respondUserIdList;

    public GroupReadReceiptInfoV2() {
    }

    public void setHasRespond(boolean hasRespond) {
        this.hasRespond = hasRespond;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public HashMap<String, Long> getRespondUserIdList() {
        return respondUserIdList;
    }

    public void setRespondUserIdList(HashMap<String, Long> respondUserIdList) {
        this.respondUserIdList = respondUserIdList;
    }

    /** The form stored by the engine. */
    public JSONObject toJSON() {
        // A JSONException from any put is logged and the partly filled object is still returned,
        // so the caller never gets null.
        JSONObject json = new JSONObject();
        try {
            json.put("hasRespond", hasRespond);
            json.put("readCount", readCount);
            json.put("totalCount", totalCount);
            if (respondUserIdList != null) {
                JSONObject users = new JSONObject();
                // Each entry becomes one member of a nested object keyed by user id, e.g. {"u1":
                // 1500} for a user whose read time is 1500.
                for (Map.Entry<String, Long> entry : respondUserIdList.entrySet()) {
                    users.put(entry.getKey(), entry.getValue());
                }
                json.put("respondUserIdList", users);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "toJSON", e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor; a null map is written as size -1. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasRespond ? 1 : 0);
        dest.writeInt(readCount);
        dest.writeInt(totalCount);
        if (respondUserIdList == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(respondUserIdList.size());
            for (Map.Entry<String, Long> entry : respondUserIdList.entrySet()) {
                dest.writeString(entry.getKey());
                // A null read time is written as 0 because writeLong takes a primitive, so after
                // unparcelling that entry holds 0 rather than null.
                dest.writeLong(entry.getValue() == null ? 0 : entry.getValue());
            }
        }
    }

    protected GroupReadReceiptInfoV2(Parcel in) {
        hasRespond = in.readInt() == 1;
        readCount = in.readInt();
        totalCount = in.readInt();
        int size = in.readInt();
        // A negative size leaves the field null, while a size of 0 yields an empty map.
        if (size >= 0) {
            respondUserIdList = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Pairs come back key then value, as the write loop emits them; the rebuilt
                // HashMap may iterate in a different order than the sender's.
                String key = in.readString();
                respondUserIdList.put(key, in.readLong());
            }
        }
    }

    public static final Creator<GroupReadReceiptInfoV2> CREATOR = new Creator<GroupReadReceiptInfoV2>() {
        @Override
        public GroupReadReceiptInfoV2 createFromParcel(Parcel source) {
            return new GroupReadReceiptInfoV2(source);
        }

        @Override
        public GroupReadReceiptInfoV2[] newArray(int size) {
            return new GroupReadReceiptInfoV2[size];
        }
    };
}

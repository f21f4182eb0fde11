/*
 * Announces that chat room members were muted or unmuted. It holds the room id, a ban type code, a
 * duration, the time of the action, the affected user ids and an extra string. Instances are only
 * built from received data: JSON bytes, mirrored by encode, or a Parcel, mirrored by
 * writeToParcel. The ban type stays a raw int here and is never mapped to an enum in this class.
 */
package io.rong.imlib.chatroom.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members of a chat room were muted or unmuted. Body: {"chatroomId", "banType" (a
 * ChatRoomMemberBanEvent.ChatRoomMemberBanType code), "durationTime" (ms), "operateTime",
 * "userIdList": [...], "extra"}.
 */
@MessageTag(value = "RC:ChrmMemBan", flag = MessageTag.NONE)
public class ChatRoomMemberBanMessage extends MessageContent {
    private static final String TAG = "ChatRoomMemberBanMessage";

    private String chatroomId;
    private int banType;
    private long durationTime;
    private long operateTime;
    private List<String> userIdList;
    private String extra;

    /**
     * Missing numbers read as 0 and missing strings as empty strings. A missing userIdList leaves
     * the list null instead of empty. Each array entry is read by index, so list order follows
     * array order. On a parse failure the exception is only logged, and the fields read before the
     * failure keep their defaults.
     */
    public ChatRoomMemberBanMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            chatroomId = json.optString("chatroomId");
            banType = json.optInt("banType");
            durationTime = json.optLong("durationTime");
            operateTime = json.optLong("operateTime");
            JSONArray ids = json.optJSONArray("userIdList");
            if (ids != null) {
                userIdList = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    userIdList.add(ids.optString(i));
                }
            }
            extra = json.optString("extra");
        } catch (JSONException e) {
            RLog.e(TAG, "ChatRoomMemberBanMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (chatroomId != null) {
                json.put("chatroomId", chatroomId);
            }
            // The three numeric fields are always written, zeros included. Only the reference
            // fields are optional in the output.
            json.put("banType", banType);
            json.put("durationTime", durationTime);
            json.put("operateTime", operateTime);
            if (userIdList != null) {
                // The ids are written as a JSON array in list order, which matches the order the
                // byte constructor reads them back.
                json.put("userIdList", new JSONArray(userIdList));
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getChatroomId() {
        return chatroomId;
    }

    /**
     * The code of a ChatRoomMemberBanEvent.ChatRoomMemberBanType.
     */
    public int getBanType() {
        return banType;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Reads all six fields in exactly the order writeToParcel writes them. Inserting or reordering
     * a field on one side alone corrupts every field after it.
     */
    protected ChatRoomMemberBanMessage(Parcel in) {
        chatroomId = ParcelUtils.readFromParcel(in);
        banType = ParcelUtils.readIntFromParcel(in);
        durationTime = ParcelUtils.readLongFromParcel(in);
        operateTime = ParcelUtils.readLongFromParcel(in);
        userIdList = ParcelUtils.readListFromParcel(in, String.class);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, chatroomId);
        ParcelUtils.writeToParcel(dest, banType);
        ParcelUtils.writeToParcel(dest, durationTime);
        ParcelUtils.writeToParcel(dest, operateTime);
        ParcelUtils.writeListToParcel(dest, userIdList);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery uses this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ChatRoomMemberBanMessage> CREATOR = new Creator<ChatRoomMemberBanMessage>() {
        @Override
        public ChatRoomMemberBanMessage createFromParcel(Parcel source) {
            return new ChatRoomMemberBanMessage(source);
        }

        @Override
        public ChatRoomMemberBanMessage[] newArray(int size) {
            return new ChatRoomMemberBanMessage[size];
        }
    };
}

/*
 * Carries a notice that chat-room members were blocked or unblocked, converting it between the
 * JSON wire body, its getters and an Android Parcel. The byte constructor fills the fields once
 * and encode writes them back. The Parcel constructor and writeToParcel copy the same six fields,
 * and no method of the class changes a field after construction.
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
 * Members of a chat room were blocked (kicked out and kept out) or unblocked. Body:
 * {"chatroomId", "operateType" (a ChatRoomMemberBlockEvent.ChatRoomOperateType code),
 * "durationTime" (ms), "operateTime", "userIdList": [...], "extra"}.
 */
@MessageTag(value = "RC:ChrmMemBlock", flag = MessageTag.NONE)
public class ChatRoomMemberBlockMessage extends MessageContent {
    private static final String TAG = "ChatRoomMemberBlockMessage";

    private String chatroomId;
    private int operateType;
    private long durationTime;
    private long operateTime;
    private List<String> userIdList;
    private String extra;

    /**
     * Missing keys do not leave nulls: optString gives "" and optInt and optLong give 0, so a body
     * of {} yields chatroomId "" and operateType 0. Only userIdList stays null when its key is
     * absent.
     */
    public ChatRoomMemberBlockMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            chatroomId = json.optString("chatroomId");
            operateType = json.optInt("operateType");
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
            RLog.e(TAG, "ChatRoomMemberBlockMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Null fields are left out of the body while the three numbers are always written, so
            // decoding this body again turns a null chatroomId or extra into "".
            if (chatroomId != null) {
                json.put("chatroomId", chatroomId);
            }
            json.put("operateType", operateType);
            json.put("durationTime", durationTime);
            json.put("operateTime", operateTime);
            if (userIdList != null) {
                json.put("userIdList", new JSONArray(userIdList));
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        // Encodes as UTF-8, the same charset the byte constructor decodes with.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getChatroomId() {
        return chatroomId;
    }

    /**
     * The code of a ChatRoomMemberBlockEvent.ChatRoomOperateType.
     */
    public int getOperateType() {
        return operateType;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public long getOperateTime() {
        return operateTime;
    }

    /**
     * Returns the stored list itself, which is null when the body had no userIdList array.
     */
    public List<String> getUserIdList() {
        return userIdList;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * A Parcel has no keys, so these reads must follow writeToParcel's order exactly; a new field
     * has to be added at the same place in both methods.
     */
    protected ChatRoomMemberBlockMessage(Parcel in) {
        chatroomId = ParcelUtils.readFromParcel(in);
        operateType = ParcelUtils.readIntFromParcel(in);
        durationTime = ParcelUtils.readLongFromParcel(in);
        operateTime = ParcelUtils.readLongFromParcel(in);
        userIdList = ParcelUtils.readListFromParcel(in, String.class);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, chatroomId);
        ParcelUtils.writeToParcel(dest, operateType);
        ParcelUtils.writeToParcel(dest, durationTime);
        ParcelUtils.writeToParcel(dest, operateTime);
        ParcelUtils.writeListToParcel(dest, userIdList);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the message from a Parcel through
     * the protected constructor.
     */
    public static final Creator<ChatRoomMemberBlockMessage> CREATOR = new Creator<ChatRoomMemberBlockMessage>() {
        @Override
        public ChatRoomMemberBlockMessage createFromParcel(Parcel source) {
            return new ChatRoomMemberBlockMessage(source);
        }

        @Override
        public ChatRoomMemberBlockMessage[] newArray(int size) {
            return new ChatRoomMemberBlockMessage[size];
        }
    };
}

/*
 * Reports chat room members who joined or quit, together with the room's member count. Instances
 * are only built from received data: either JSON bytes, mirrored by encode, or a Parcel, mirrored
 * by writeToParcel. Each member is a ChatRoomMemberAction pairing a user id with an action type.
 * The action type is read from and written to JSON through its integer code.
 */
package io.rong.imlib.chatroom.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members joined or left a chat room. Body: {"members": [{"userId", "action" (0 quit, 1 join)}],
 * "memberCount"}, the count being the room's size after the change.
 */
@MessageTag(value = "RC:ChrmMemChange", flag = MessageTag.NONE)
public class ChatRoomMemberActionMessage extends MessageContent {
    private static final String TAG = "ChatRoomMemberActionMessage";

    private List<ChatRoomMemberAction> chatRoomMembers;
    private int memberCount;

    /**
     * Without a "members" array, chatRoomMembers stays null rather than empty. Array entries that
     * are not objects are skipped, so the list can be shorter than the array. A missing
     * memberCount reads as 0. On a parse failure the exception is only logged, and the fields keep
     * a null list and a count of 0.
     */
    public ChatRoomMemberActionMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONArray members = json.optJSONArray("members");
            if (members != null) {
                chatRoomMembers = new ArrayList<>();
                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    if (member != null) {
                        chatRoomMembers.add(new ChatRoomMemberAction(member.optString("userId"),
                                ChatRoomMemberAction.ChatRoomMemberActionType.valueOf(member.optInt("action"))));
                    }
                }
            }
            memberCount = json.optInt("memberCount");
        } catch (JSONException e) {
            RLog.e(TAG, "ChatRoomMemberActionMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (chatRoomMembers != null) {
                JSONArray members = new JSONArray();
                for (ChatRoomMemberAction action : chatRoomMembers) {
                    JSONObject member = new JSONObject();
                    // A null user id or action leaves that key out of the member object. The
                    // object is still appended, so the array length equals the list size.
                    if (action.getUserId() != null) {
                        member.put("userId", action.getUserId());
                    }
                    if (action.getChatRoomMemberAction() != null) {
                        member.put("action", action.getChatRoomMemberAction().getValue());
                    }
                    members.put(member);
                }
                json.put("members", members);
            }
            // memberCount is always written, even when it is 0, unlike the optional members array.
            json.put("memberCount", memberCount);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public List<ChatRoomMemberAction> getChatRoomMembers() {
        return chatRoomMembers;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Reads the list and then the count, in the same order writeToParcel writes them. Both sides
     * must change together.
     */
    protected ChatRoomMemberActionMessage(Parcel in) {
        chatRoomMembers = ParcelUtils.readListFromParcel(in, ChatRoomMemberAction.class);
        memberCount = ParcelUtils.readIntFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, chatRoomMembers);
        ParcelUtils.writeToParcel(dest, memberCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable machinery uses this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ChatRoomMemberActionMessage> CREATOR = new Creator<ChatRoomMemberActionMessage>() {
        @Override
        public ChatRoomMemberActionMessage createFromParcel(Parcel source) {
            return new ChatRoomMemberActionMessage(source);
        }

        @Override
        public ChatRoomMemberActionMessage[] newArray(int size) {
            return new ChatRoomMemberActionMessage[size];
        }
    };
}

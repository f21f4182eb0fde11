/*
 * Carries a list of PrivateMessageDeliverInfo entries as RC:Delivered message content. encode
 * turns the list into a Gson JSON array in reverse order and sends it as UTF-8. The byte[]
 * constructor parses such an array with org.json and appends new entries in array order. The
 * Parcel path writes and reads the list through ParcelUtils instead and keeps its order. Both
 * decoding constructors fill the same field that the getter and setter expose.
 */
package io.rong.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PrivateMessageDeliverInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
@MessageTag(value = "RC:Delivered", flag = MessageTag.NONE)
public class DeliverMessage extends MessageContent {
    private static final String TAG = "DeliverMessage";

    public List<PrivateMessageDeliverInfo> getMessageDeliverInfoList() {
        return privateMessageDeliverInfoList;
    }

    public void setMessageDeliverInfoList(
            List<PrivateMessageDeliverInfo> privateMessageDeliverInfoList) {
        this.privateMessageDeliverInfoList = privateMessageDeliverInfoList;
    }

    private List<PrivateMessageDeliverInfo> privateMessageDeliverInfoList;

    /**
     * Private, so outside code gets instances only from the byte[] or Parcel constructors.
     */
    private DeliverMessage() {
    }

    @Override
    public byte[] encode() {
        // Encoding a null list yields [] and leaves the field set to an empty list.
        return getDeliverInfoListJSON().toString().getBytes(StandardCharsets.UTF_8);
    }

    public DeliverMessage(Parcel in) {
        setMessageDeliverInfoList(
                ParcelUtils.readListFromParcel(in, PrivateMessageDeliverInfo.class));
    }

    public DeliverMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        resolveDeliverInfoList(jsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, privateMessageDeliverInfoList);
    }

    /**
     * Walks the list from its last entry to its first, so a list [A, B] gives the array [B, A];
     * each entry becomes the JSON object Gson builds from its fields.
     */
    private JsonArray getDeliverInfoListJSON() {
        if (privateMessageDeliverInfoList == null) {
            privateMessageDeliverInfoList = new ArrayList<>();
        }
        JsonArray jsonElements = new JsonArray();
        // 倒序遍历
        for (int i = privateMessageDeliverInfoList.size() - 1; i >= 0; i--) {
            PrivateMessageDeliverInfo privateMessageDeliverInfo = privateMessageDeliverInfoList.get(i);
            Gson gson = new Gson();
            JsonElement messageElement = gson.toJsonTree(privateMessageDeliverInfo);
            JsonObject jsonObject = messageElement.getAsJsonObject();
            jsonElements.add(jsonObject);
        }
        return jsonElements;
    }

    /**
     * Decoding keeps array order, so the bytes from encoding [A, B] decode to [B, A]. The list is
     * created only when an element is read, so an empty array leaves it null. Text that is not a
     * JSON array leaves the list unchanged. If an element is not a JSON object, the exception ends
     * the loop and the entries already added are kept.
     */
    private void resolveDeliverInfoList(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                // 将 JSONArray 中的每个元素转换为 JSONObject
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                // 提取需要的信息
                PrivateMessageDeliverInfo privateMessageDeliverInfo =
                        new PrivateMessageDeliverInfo();
                // A missing messageUId gives an empty string and a missing time gives 0.
                String uid = jsonObject.optString("messageUId");
                long time = jsonObject.optLong("time");
                String targetId = "";
                if (jsonObject.has("targetId")) {
                    targetId = jsonObject.optString("targetId");
                }
                String objectName = "";
                if (jsonObject.has("objectName")) {
                    objectName = jsonObject.optString("objectName");
                }
                if (privateMessageDeliverInfoList == null) {
                    privateMessageDeliverInfoList = new ArrayList<>();
                }
                privateMessageDeliverInfo.setOriginalMsgUId(uid);
                privateMessageDeliverInfo.setDeliverTime(time);
                privateMessageDeliverInfo.setTargetId(targetId);
                privateMessageDeliverInfo.setObjectName(objectName);
                privateMessageDeliverInfoList.add(privateMessageDeliverInfo);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "resolveDeliverInfoList JSONException");
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeliverMessage> CREATOR =
            new Parcelable.Creator<DeliverMessage>() {
                @Override
                public DeliverMessage createFromParcel(Parcel source) {
                    return new DeliverMessage(source);
                }

                @Override
                public DeliverMessage[] newArray(int size) {
                    return new DeliverMessage[size];
                }
            };
}

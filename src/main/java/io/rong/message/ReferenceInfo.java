/*
 * Holds a reference to another message: its sender id, message UId, object name and decoded
 * content. Instances are built from a JSON object, a JSON string or a Parcel. For JSON, the nested
 * "content" object is turned back into its UTF-8 bytes and handed, with the object name, to
 * NativeClient's newMessageContent, which decodes it. The Parcel constructor and writeToParcel
 * must handle the fields in the same order.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceInfo implements Parcelable {
    private static final String TAG = "ReferenceInfo";

    private String senderId;
    private String messageUId;
    private String objectName;
    private MessageContent content;

    /**
     * A null argument leaves every field null, and each key that is absent leaves its field null.
     */
    public ReferenceInfo(JSONObject jsonObj) {
        try {
            if (jsonObj != null) {
                if (jsonObj.has("senderId")) {
                    setSenderId(jsonObj.optString("senderId"));
                }

                if (jsonObj.has("messageUId")) {
                    setMessageUId(jsonObj.optString("messageUId"));
                }

                if (jsonObj.has("objectName")) {
                    setObjectName(jsonObj.optString("objectName"));
                }

                // The object name is parsed before the content because it selects which message
                // type newMessageContent decodes. If "objectName" is missing or empty, content
                // stays null even when "content" is present.
                if (jsonObj.has("content") && !TextUtils.isEmpty(getObjectName())) {
                    JSONObject jsonObject = (JSONObject) jsonObj.get("content");
                    byte[] bytes = jsonObject.toString().getBytes("UTF-8");
                    setContent(NativeClient.getInstance().newMessageContent(getObjectName(), bytes, false));
                }
            }
        } catch (JSONException ex) {
            // A JSON failure stops parsing at that point, so fields set before it keep their
            // values and the rest stay null.
            RLog.e(TAG, "encode JSONException", ex);
        } catch (UnsupportedEncodingException ex) {
            RLog.e(TAG, "encode UnsupportedEncodingException", ex);
        }
    }

    /**
     * Parses the string and then applies the same key-by-key rules as the JSONObject constructor.
     */
    public ReferenceInfo(String jsonStr) {
        try {
            // Input that is not valid JSON throws here and is logged below, so every field of the
            // result stays null.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("senderId")) {
                setSenderId(jsonObj.optString("senderId"));
            }

            if (jsonObj.has("messageUId")) {
                setMessageUId(jsonObj.optString("messageUId"));
            }

            if (jsonObj.has("objectName")) {
                setObjectName(jsonObj.optString("objectName"));
            }

            if (jsonObj.has("content") && !TextUtils.isEmpty(getObjectName())) {
                JSONObject jsonObject = (JSONObject) jsonObj.get("content");
                byte[] bytes = jsonObject.toString().getBytes("UTF-8");
                setContent(NativeClient.getInstance().newMessageContent(getObjectName(), bytes, false));
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        } catch (UnsupportedEncodingException ex) {
            RLog.e(TAG, "encode UnsupportedEncodingException", ex);
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side without the
     * other would shift every value that follows.
     */
    protected ReferenceInfo(Parcel in) {
        setSenderId(ParcelUtils.readFromParcel(in));
        setMessageUId(ParcelUtils.readFromParcel(in));
        setObjectName(ParcelUtils.readFromParcel(in));
        // The class argument tells ParcelUtils how to restore the content.
        setContent(ParcelUtils.readFromParcel(in, MessageContent.class));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, senderId);
        ParcelUtils.writeToParcel(dest, messageUId);
        ParcelUtils.writeToParcel(dest, objectName);
        // The content is written last, matching the last read in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReferenceInfo> CREATOR = new Creator<ReferenceInfo>() {
        @Override
        public ReferenceInfo createFromParcel(Parcel in) {
            return new ReferenceInfo(in);
        }

        @Override
        public ReferenceInfo[] newArray(int size) {
            return new ReferenceInfo[size];
        }
    };

    public String getSenderId() {
        return senderId;
    }

    public String getMessageUId() {
        return messageUId;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}

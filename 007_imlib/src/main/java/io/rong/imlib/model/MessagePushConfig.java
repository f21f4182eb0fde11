/*
 * Gathers the push options attached to a message: title, content, extra data, template ID, two
 * flags, and nested iOS and Android configs. These can be set directly or through the nested
 * Builder, and the object is passed between processes as a Parcelable. channelToJson flattens the
 * Android channel entries and the iOS object into one JSON array string. setChannelFromJson parses
 * such an array back, replacing both nested configs with freshly built ones. The Android side of
 * that round trip depends on the ChannelKey names and inner field names that AndroidConfig.toJson
 * writes, so the two must change together.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送配置类。
 * 可以设置自定义的远程推送标签，远程推送内容，extra 字段，推送模板。
 */
public class MessagePushConfig implements Parcelable {
    /**
     * Log tag used when setChannelFromJson receives an empty string.
     */
    public static final String TAG = "MessagePushConfig";
    /**
     * 是否禁用 push 的 title 字段
     */
    private boolean disablePushTitle;
    /**
     * 远程推送显示的标题
     */
    private String pushTitle;
    /**
     * 远程推送内容
     */
    private String pushContent;
    /**
     * extra 字段
     */
    private String pushData;
    /**
     * 推送模板 Id
     */
    private String templateId;
    /**
     * 是否强制推送完整内容
     */
    private boolean forceShowDetailContent;

    /**
     * iOS Notification 相关配置
     */
    private IOSConfig iOSConfig;

    /**
     * Android 远程推送配置
     */
    private AndroidConfig androidConfig;


    /**
     * 获取 push title
     *
     * @return push title
     */
    public String getPushTitle() {
        // Trims surrounding whitespace on read, while the field keeps the raw text, so toString
        // and the parcel still carry the untrimmed value; a null title stays null.
        return (pushTitle != null) ? pushTitle.trim() : null;
    }

    /**
     * 设置 push title
     *
     * @param pushTitle push title
     */
    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    /**
     * 获取 push content
     *
     * @return push content
     */
    public String getPushContent() {
        return pushContent;
    }

    /**
     * 设置 push content
     *
     * @param pushContent push content
     */
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /**
     * push extra 字段
     *
     * @return push extra
     */
    public String getPushData() {
        return pushData;
    }

    /**
     * 设置 push extra 字段
     *
     * @param pushData push extra
     */
    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    /**
     * 是否强制推送完整内容
     *
     * @return 是否强制推送完整内容
     */
    public boolean isForceShowDetailContent() {
        return forceShowDetailContent;
    }

    /**
     * 设置是否强制推送完整内容
     *
     * @param forceShowDetailContent 是否强制推送完整内容
     */
    public void setForceShowDetailContent(boolean forceShowDetailContent) {
        this.forceShowDetailContent = forceShowDetailContent;
    }


    /**
     * 获取 iOSConfig
     *
     * @return iOSConfig
     */
    public IOSConfig getIOSConfig() {
        return iOSConfig;
    }

    /**
     * 设置 iOSConfig
     *
     * @param iOSConfig iOSConfig
     */
    public void setIOSConfig(IOSConfig iOSConfig) {
        this.iOSConfig = iOSConfig;
    }

    /**
     * 获取 AndroidConfig
     *
     * @return AndroidConfig
     */
    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    /**
     * 设置 AndroidConfig
     *
     * @param androidConfig androidConfig
     */
    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    /**
     * 是否禁用 push 的 title 字段
     *
     * @return boolean
     */
    public boolean isDisablePushTitle() {
        return disablePushTitle;
    }

    /**
     * 设置是否禁用 push 的 title 字段
     *
     * @param disablePushTitle boolean
     */
    public void setDisablePushTitle(boolean disablePushTitle) {
        this.disablePushTitle = disablePushTitle;
    }

    /**
     * 获取模板 Id
     *
     * @return
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * 设置推送模板 Id
     *
     * @param templateId
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public MessagePushConfig() {
    }

    /**
     * Notification 配置类构造器
     */
    public static class Builder {
        private String pushTitle;
        private String pushContent;
        private String pushData;
        private boolean forceShowDetailContent;
        private IOSConfig iOSConfig;
        private AndroidConfig androidConfig;
        private boolean disablePushTitle;
        private String templateId;

        public Builder setPushTitle(String pushTitle) {
            this.pushTitle = pushTitle;
            return this;
        }

        public Builder setPushContent(String pushContent) {
            this.pushContent = pushContent;
            return this;
        }

        public Builder setPushData(String pushData) {
            this.pushData = pushData;
            return this;
        }

        public Builder setForceShowDetailContent(boolean forceShowDetailContent) {
            this.forceShowDetailContent = forceShowDetailContent;
            return this;
        }

        public Builder setIOSConfig(IOSConfig iOSConfig) {
            this.iOSConfig = iOSConfig;
            return this;
        }

        public Builder setAndroidConfig(AndroidConfig androidConfig) {
            this.androidConfig = androidConfig;
            return this;
        }

        public Builder setDisablePushTitle(boolean disablePushTitle) {
            this.disablePushTitle = disablePushTitle;
            return this;
        }

        public Builder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        /**
         * Copies every builder field into a new instance through the public setters. The nested
         * configs are assigned as the same objects, so later changes to them show through in the
         * built config.
         */
        public MessagePushConfig build() {
            MessagePushConfig messagePushConfig = new MessagePushConfig();

            messagePushConfig.setPushTitle(this.pushTitle);
            messagePushConfig.setPushContent(this.pushContent);
            messagePushConfig.setPushData(this.pushData);
            messagePushConfig.setForceShowDetailContent(this.forceShowDetailContent);
            messagePushConfig.setIOSConfig(this.iOSConfig);
            messagePushConfig.setAndroidConfig(this.androidConfig);
            messagePushConfig.setDisablePushTitle(this.disablePushTitle);
            messagePushConfig.setTemplateId(this.templateId);

            return messagePushConfig;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0. The field order here must match the Parcel
        // constructor exactly, because fields are read back by position.
        dest.writeByte(this.disablePushTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.pushTitle);
        dest.writeString(this.pushContent);
        dest.writeString(this.pushData);
        dest.writeString(this.templateId);
        dest.writeByte(this.forceShowDetailContent ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.iOSConfig, flags);
        dest.writeParcelable(this.androidConfig, flags);
    }

    protected MessagePushConfig(Parcel in) {
        this.disablePushTitle = in.readByte() != 0;
        this.pushTitle = in.readString();
        this.pushContent = in.readString();
        this.pushData = in.readString();
        this.templateId = in.readString();
        this.forceShowDetailContent = in.readByte() != 0;
        // Each nested config is read with its own class's loader so the Parcel can rebuild it;
        // either one comes back null if it was null when written.
        this.iOSConfig = in.readParcelable(IOSConfig.class.getClassLoader());
        this.androidConfig = in.readParcelable(AndroidConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<MessagePushConfig> CREATOR = new Parcelable.Creator<MessagePushConfig>() {
        @Override
        public MessagePushConfig createFromParcel(Parcel source) {
            return new MessagePushConfig(source);
        }

        @Override
        public MessagePushConfig[] newArray(int size) {
            return new MessagePushConfig[size];
        }
    };

    @Override
    public String toString() {
        return "MessagePushConfig{" +
                " disablePushTitle=" + disablePushTitle +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushContent='" + pushContent + '\'' +
                ", pushData='" + pushData + '\'' +
                ", templateId='" + templateId + '\'' +
                ", forceShowDetailContent=" + forceShowDetailContent +
                ", iOSConfig=" + iOSConfig +
                ", androidConfig=" + androidConfig +
                '}';
    }

    /**
     * 通知渠道转化为 JSONArray 字符串
     */
    public String channelToJson() {

        // Android entries come first, in AndroidConfig.toJson order, followed by the iOS object;
        // with neither config set, the result is the string "[]".
        JSONArray array = new JSONArray();

        if (this.androidConfig != null) {
            //安卓渠道
            JSONArray androidArray = androidConfig.toJson();
            for (int i = 0; i < androidArray.length(); i++) {
                try {
                    // The index stays within the array's length, so this catch is only a guard
                    // that the checked JSONException requires.
                    array.put(androidArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //iOS 渠道
        if (this.iOSConfig != null) {
            // A null result from IOSConfig.toJson is skipped rather than added as an element.
            JSONObject iosObject = iOSConfig.toJson();
            if (iosObject != null) {
                array.put(iosObject);
            }
        }

        return array.toString();
    }


    /**
     * 通知渠道从 JSON 恢复到 channel
     * [{"HW":{"channelId":"2"}},{"MI":{"channelId":"1"}},{"OPPO":{"channelId":"3"}},{"VIVO":{"classification":"1"}}]
     */
    public void setChannelFromJson(String jsonStr) {

        try {

            // A null or empty input only logs an error and returns, leaving the current
            // androidConfig and iOSConfig untouched.
            if (TextUtils.isEmpty(jsonStr)) {
                RLog.e(TAG, "setChannelFromJson jsonStr is null");
                return;
            }

            // Results are built in fresh local objects and assigned only after the whole loop. A
            // JSONException from malformed text or from a non-object element therefore leaves the
            // existing configs unchanged.
            JSONArray jsonArray = new JSONArray(jsonStr);

            AndroidConfig androidConfig = new AndroidConfig();
            IOSConfig iosConfig = new IOSConfig();

            // Each element is tested for a single outer key in the order HW, MI, OPPO, VIVO, APNS.
            // An element holding two of these keys is read only for the first, elements with none
            // are ignored, and a later element with the same key overwrites an earlier one. With
            // the sample above, the four elements set HW "2", MI "1", OPPO "3" and vivo "1".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject outObject = jsonArray.getJSONObject(i);
                JSONObject inObject;
                //android HW
                if (outObject.has(AndroidConfig.ChannelKey.HW.getKey())) {
                    inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.HW.getKey());
                    if (inObject.has("channelId")) {
                        androidConfig.setChannelIdHW(inObject.getString("channelId"));
                    }
                }
                //android MI
                else if (outObject.has(AndroidConfig.ChannelKey.MI.getKey())) {
                    inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.MI.getKey());
                    if (inObject.has("channelId")) {
                        androidConfig.setChannelIdMi(inObject.getString("channelId"));
                    }
                }
                //android OPPO
                else if (outObject.has(AndroidConfig.ChannelKey.OPPO.getKey())) {
                    inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.OPPO.getKey());
                    if (inObject.has("channelId")) {
                        androidConfig.setChannelIdOPPO(inObject.getString("channelId"));
                    }
                }
                //android VIVO
                else if (outObject.has(AndroidConfig.ChannelKey.VIVO.getKey())) {
                    inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.VIVO.getKey());
                    if (inObject.has("classification")) {
                        // This goes through AndroidConfig's deprecated String setter, so any
                        // classification other than "0" or "1" is stored as "1".
                        androidConfig.setTypeVivo(inObject.getString("classification"));
                    }
                }
                //IOS APNS
                else if (outObject.has("APNS")) {
                    // Only "thread-id" and "apns-collapse-id" are read from the APNS object; every
                    // other iOS field stays at the new IOSConfig's defaults.
                    inObject = outObject.getJSONObject("APNS");
                    if (inObject.has("thread-id")) {
                        iosConfig.setThread_id(inObject.getString("thread-id"));
                    }

                    if (inObject.has("apns-collapse-id")) {
                        iosConfig.setApns_collapse_id(inObject.getString("apns-collapse-id"));
                    }
                }
            }

            //set data
            this.androidConfig = androidConfig;
            // Both nested configs are replaced even when the array had no matching entries, so
            // earlier values are dropped, including AndroidConfig's notificationId, which the JSON
            // never carries.
            this.iOSConfig = iosConfig;


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds the push settings that go with a message: title, content, extra data, template id, flags,
 * and optional iOS, Android and Harmony sub-configs. Builder assembles an instance by copying its
 * fields through the setters, and Parcelable carries it between processes in one fixed field
 * order. channelToJson flattens the three sub-configs into a single JSON array. setChannelFromJson
 * reads such an array back, picking out vendor keys and filling fresh sub-configs, which replace
 * the current ones only after the whole array has parsed.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送相关配置
 */
public class MessagePushConfig implements Parcelable {
    /**
     * Log tag passed to RLog when setChannelFromJson gets an empty string.
     */
    public static final String TAG = "MessagePushConfig";
    /**
     * 华为等渠道通知栏分类
     */
    public static final String CHANNEL_ID = "channelId";
    /**
     * 推送标题内容
     */
    private String pushTitle;
    /**
     * 推送提醒内容
     */
    private String pushContent;
    /**
     * 推送附加信息
     */
    private String pushData;
    /**
     * 强制显示详细详情
     */
    private boolean forceShowDetailContent;
    /**
     * IOS推送配置
     */
    private IOSConfig iOSConfig;
    /**
     * Android推送配置
     */
    private AndroidConfig androidConfig;
    /**
     * Harmony推送配置
     */
    private HarmonyConfig harmonyConfig;
    /**
     * 是否不传推送title
     */
    private boolean disablePushTitle;
    /**
     * 推送模版ID
     */
    private String templateId;

    public MessagePushConfig() {
    }

    /**
     * Reads in the exact order writeToParcel writes: disablePushTitle, title, content, data,
     * templateId, forceShowDetailContent, then the iOS, Android and Harmony configs. Changing one
     * side without the other shifts every later field.
     */
    protected MessagePushConfig(Parcel in) {
        this.disablePushTitle = in.readByte() != 0;
        this.pushTitle = in.readString();
        this.pushContent = in.readString();
        this.pushData = in.readString();
        this.templateId = in.readString();
        this.forceShowDetailContent = in.readByte() != 0;
        // Each nested config is read with its own class's loader so Parcel can rebuild the
        // concrete type; a null written by writeParcelable comes back as null.
        this.iOSConfig = in.readParcelable(IOSConfig.class.getClassLoader());
        this.androidConfig = in.readParcelable(AndroidConfig.class.getClassLoader());
        this.harmonyConfig = in.readParcelable(HarmonyConfig.class.getClassLoader());
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getPushTitle() {
        // The title is trimmed on read but stored as given, so toString and the parcel still hold
        // the untrimmed text; for example, "  Hi " is returned as "Hi".
        return pushTitle != null ? pushTitle.trim() : null;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public boolean isForceShowDetailContent() {
        return forceShowDetailContent;
    }

    public void setForceShowDetailContent(boolean forceShowDetailContent) {
        this.forceShowDetailContent = forceShowDetailContent;
    }

    public IOSConfig getIOSConfig() {
        return iOSConfig;
    }

    public void setIOSConfig(IOSConfig iOSConfig) {
        this.iOSConfig = iOSConfig;
    }

    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    /**
     * 获取鸿蒙配置
     *
     * @return 鸿蒙配置
     */
    public HarmonyConfig getHarmonyConfig() {
        return harmonyConfig;
    }

    /**
     * 设置鸿蒙配置
     */
    public void setHarmonyConfig(HarmonyConfig harmonyConfig) {
        this.harmonyConfig = harmonyConfig;
    }

    /**
     * 是否禁用通知栏标题
     */
    public boolean isDisablePushTitle() {
        return disablePushTitle;
    }

    /**
     * 禁用通知栏标题
     */
    public void setDisablePushTitle(boolean disablePushTitle) {
        this.disablePushTitle = disablePushTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go in as one byte each, 1 or 0, and the Parcel constructor reads any non-zero
        // byte as true.
        dest.writeByte(this.disablePushTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.pushTitle);
        dest.writeString(this.pushContent);
        dest.writeString(this.pushData);
        dest.writeString(this.templateId);
        dest.writeByte(this.forceShowDetailContent ? (byte) 1 : (byte) 0);
        // writeParcelable accepts null, so any of the three sub-configs may be absent.
        dest.writeParcelable(this.iOSConfig, flags);
        dest.writeParcelable(this.androidConfig, flags);
        dest.writeParcelable(this.harmonyConfig, flags);
    }

    @Override
    public String toString() {
        return "MessagePushConfig{ " +
                "disablePushTitle=" + disablePushTitle +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushContent='" + pushContent + '\'' +
                ", pushData='" + pushData + '\'' +
                ", templateId='" + templateId + '\'' +
                ", forceShowDetailContent=" + forceShowDetailContent +
                ", iOSConfig=" + iOSConfig +
                ", androidConfig=" + androidConfig +
                ", harmonyConfig=" + harmonyConfig +
                '}';
    }

    /**
     * 将推送的channel设置存入json字符串中
     */
    public String channelToJson() {

        // The result is one flat array: every element of the Android config's array comes first,
        // then the iOS object, then the Harmony object. For example, two Android entries plus an
        // iOS object give three elements; with no sub-configs the result is "[]".
        JSONArray array = new JSONArray();

        if (androidConfig != null) {
            JSONArray arrayTemp = androidConfig.toJson();
            for (int i = 0; i < arrayTemp.length(); i++) {
                try {
                    // A failure on one element is printed and skipped, so the remaining Android
                    // entries are still copied.
                    array.put(arrayTemp.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (iOSConfig != null) {
            JSONObject object = iOSConfig.toJson();
            // A null from toJson adds nothing, so the array holds only the configs that produced
            // an object.
            if (object != null) {
                array.put(object);
            }
        }
        // The Harmony object is appended last, after the Android and iOS entries.
        if (harmonyConfig != null) {
            JSONObject object = harmonyConfig.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        return array.toString();
    }

    /**
     * 从json字符串中解析推送的channel设置
     *
     * @param jsonStr channel的json设置
     */
    public void setChannelFromJson(String jsonStr) {
        // On an empty or null string it logs and returns with the current configs untouched. A
        // JSONException anywhere, such as invalid JSON or an element that is not an object, is
        // printed, and the method also leaves the existing configs untouched.
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                RLog.e(TAG, "setChannelFromJson jsonStr is null");
                return;
            }
            JSONArray json = new JSONArray(jsonStr);
            // New objects are built here rather than editing the current ones, so a parse that
            // fails partway leaves the old state intact. A successful parse replaces all three
            // configs, even with empty objects when the array lacks their keys.
            AndroidConfig androidConfig = new AndroidConfig();
            IOSConfig iosConfig = new IOSConfig();
            HarmonyConfig harmonyConfig = new HarmonyConfig();
            for (int i = 0; i < json.length(); i++) {
                // Each element is matched against the vendor keys in this else-if order, and only
                // the first one found is read. An element holding both the HW and MI keys, for
                // example, sets only the HW fields.
                JSONObject outObject = json.getJSONObject(i);
                if (outObject.has(AndroidConfig.ChannelKey.HW.getKey())) {//华为的
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.HW.getKey());
                    if (inObject.has(CHANNEL_ID)) {
                        androidConfig.setChannelIdHW(inObject.getString(CHANNEL_ID));
                    }
                    if (inObject.has("image")) {
                        androidConfig.setImageUrlHW(inObject.getString("image"));
                    }
                    if (inObject.has("importance")) {
                        // The importance arrives as a string and is mapped to the enum through
                        // ImportanceHW.getImportanceHW.
                        androidConfig.setImportanceHW(AndroidConfig.ImportanceHW.getImportanceHW(inObject.getString("importance")));
                    }
                    if (inObject.has("category")) {
                        androidConfig.setCategoryHW(inObject.getString("category"));
                    }
                } else if (outObject.has(AndroidConfig.ChannelKey.MI.getKey())) {//小米的
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.MI.getKey());
                    if (inObject.has(CHANNEL_ID)) {
                        androidConfig.setChannelIdMi(inObject.getString(CHANNEL_ID));
                    }
                    if (inObject.has("large_icon_uri")) {
                        androidConfig.setImageUrlMi(inObject.getString("large_icon_uri"));
                    }
                } else if (outObject.has(AndroidConfig.ChannelKey.OPPO.getKey())) {//OPPO的
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.OPPO.getKey());
                    if (inObject.has(CHANNEL_ID)) {
                        androidConfig.setChannelIdOPPO(inObject.getString(CHANNEL_ID));
                    }
                } else if (outObject.has(AndroidConfig.ChannelKey.VIVO.getKey())) {//VIVO的
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.VIVO.getKey());
                    if (inObject.has("classification")) {
                        androidConfig.setTypeVivo(inObject.getString("classification"));
                    }
                    if (inObject.has("category")) {
                        androidConfig.setCategoryVivo(inObject.getString("category"));
                    }
                } else if (outObject.has(AndroidConfig.ChannelKey.FCM.getKey())) {//fcm
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.FCM.getKey());
                    if (inObject.has("collapse_key")) {
                        androidConfig.setCollapseKeyFCM(inObject.getString("collapse_key"));
                    }
                    if (inObject.has("imageUrl")) {
                        androidConfig.setImageUrlFCM(inObject.getString("imageUrl"));
                    }
                    if (inObject.has(CHANNEL_ID)) {
                        androidConfig.setChannelIdFCM(inObject.getString(CHANNEL_ID));
                    }
                } else if (outObject.has(AndroidConfig.ChannelKey.HONOR.getKey())) {//荣耀推送
                    JSONObject inObject = outObject.getJSONObject(AndroidConfig.ChannelKey.HONOR.getKey());
                    if (inObject.has("image")) {
                        androidConfig.setImageUrlHonor(inObject.getString("image"));
                    }
                    if (inObject.has("importance")) {
                        androidConfig.setImportanceHonor(AndroidConfig.ImportanceHonor.getImportanceHonor(inObject.getString("importance")));
                    }
                } else if (outObject.has("APNS")) {//IOS推送
                    JSONObject inObject = outObject.getJSONObject("APNS");
                    if (inObject.has("thread-id")) {
                        iosConfig.setThread_id(inObject.getString("thread-id"));
                    }
                    if (inObject.has("apns-collapse-id")) {
                        iosConfig.setApns_collapse_id(inObject.getString("apns-collapse-id"));
                    }
                    if (inObject.has("category")) {
                        iosConfig.setCategory(inObject.getString("category"));
                    }
                    if (inObject.has("richMediaUri")) {
                        iosConfig.setRichMediaUri(inObject.getString("richMediaUri"));
                    }
                    if (inObject.has("interruption-level")) {
                        iosConfig.setInterruptionLevel(inObject.getString("interruption-level"));
                    }
                } else if (outObject.has("OHOS")) {//鸿蒙推送
                    JSONObject inObject = outObject.getJSONObject("OHOS");
                    if (inObject.has("category")) {
                        harmonyConfig.setCategory(inObject.getString("category"));
                    }
                    if (inObject.has("image")) {
                        harmonyConfig.setImageUrl(inObject.getString("image"));
                    }
                }
            }
            // Reached only when every element parsed; from here the instance holds the newly built
            // configs.
            this.androidConfig = androidConfig;
            this.iOSConfig = iosConfig;
            this.harmonyConfig = harmonyConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects values in its own fields and creates nothing until build; boolean options default
     * to false and everything else to null.
     */
    public static class Builder {
        /**
         * 推送标题内容
         */
        private String pushTitle;
        /**
         * 推送提醒内容
         */
        private String pushContent;
        /**
         * 推送附加信息
         */
        private String pushData;
        /**
         * 强制显示详细详情
         */
        private boolean forceShowDetailContent;
        /**
         * IOS推送配置
         */
        private IOSConfig iOSConfig;
        /**
         * Android推送配置
         */
        private AndroidConfig androidConfig;
        /**
         * Harmony推送配置
         */
        private HarmonyConfig harmonyConfig;
        /**
         * 禁用通知栏标题
         */
        private boolean disablePushTitle;
        /**
         * 推送模版ID
         */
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

        public Builder setIOSConfig(IOSConfig ioSConfig) {
            this.iOSConfig = ioSConfig;
            return this;
        }

        public Builder setAndroidConfig(AndroidConfig androidConfig) {
            this.androidConfig = androidConfig;
            return this;
        }

        public Builder setHarmonyConfig(HarmonyConfig harmonyConfig) {
            this.harmonyConfig = harmonyConfig;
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
         * Each call creates a new MessagePushConfig, but the iOS, Android and Harmony objects are
         * passed by reference. Two configs built from the same Builder therefore share those
         * nested objects.
         */
        public MessagePushConfig build() {
            MessagePushConfig messagePushConfig = new MessagePushConfig();
            messagePushConfig.setPushTitle(this.pushTitle);
            messagePushConfig.setPushContent(this.pushContent);
            messagePushConfig.setPushData(this.pushData);
            messagePushConfig.setForceShowDetailContent(this.forceShowDetailContent);
            messagePushConfig.setIOSConfig(this.iOSConfig);
            messagePushConfig.setAndroidConfig(this.androidConfig);
            messagePushConfig.setHarmonyConfig(this.harmonyConfig);
            messagePushConfig.setDisablePushTitle(this.disablePushTitle);
            messagePushConfig.setTemplateId(this.templateId);
            return messagePushConfig;
        }
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, so it depends on the same field
     * order as writeToParcel.
     */
    public static final Creator<MessagePushConfig> CREATOR = new Creator<MessagePushConfig>() {
        @Override
        public MessagePushConfig createFromParcel(Parcel source) {
            return new MessagePushConfig(source);
        }

        @Override
        public MessagePushConfig[] newArray(int size) {
            return new MessagePushConfig[size];
        }
    };
}

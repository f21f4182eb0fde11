/*
 * Holds per-vendor Android push options (HW, MI, OPPO, VIVO, FCM) and turns them into a JSON array
 * through toJson, which calls getChannelJson once for each vendor key. Values arrive through the
 * setters or through the nested Builder, whose build copies its fields into a new instance via
 * those setters. The same fields cross process boundaries as a Parcelable. The constructor taking
 * a Parcel must read the strings in exactly the order writeToParcel writes them. The VIVO type is
 * kept as the text of a VivoType ordinal, so it is "0" or "1".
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
 * 用于设置 Android 不同通道的推送属性
 */
public class AndroidConfig implements Parcelable {

    /**
     * MI 通道设置通知栏消息渠道 ID，取值为 NotificationCompat.Builder 类的消息渠道 ID
     */
    public static final String CHANNEL_ID = "channelId";
    /**
     * VIVO 通道设置推送分类 0：运营消息 1：系统消息
     */
    public static final String OPERATE = "0";
    /**
     * Matches the text of VivoType.SYSTEM's ordinal, which is what setTypeVivo stores; OPERATE
     * likewise matches VivoType.OPERATE's ordinal 0.
     */
    public static final String SYSTEM = "1";

    /**
     * Per-vendor values; getChannelJson leaves null or empty ones out of the JSON.
     */
    private String channelIdMi;
    private String channelIdHW;
    private String channelIdOPPO;
    private String typeVivo;
    private String collapseKeyFCM;
    private String imageUrlFCM;
    private String channelIdFCM;
    /**
     * Carried through the Parcel and the Builder but never written by toJson.
     */
    private String notificationId;
    /**
     * HW 服务端通知栏消息重要性等级
     */
    private String importanceHW = ImportanceHW.NORMAL.getImportance();
    /**
     * 小米自定义图标 URL
     */
    private String imageUrlMi;
    /**
     * HW 小图标 URL
     */
    private String imageUrlHW;

    /**
     * Reads in the same order writeToParcel writes, starting with notificationId; changing one
     * method without the other shifts every later value into the wrong field. The importanceHW
     * default is overwritten by whatever the Parcel holds.
     */
    protected AndroidConfig(Parcel in) {
        notificationId = in.readString();
        channelIdMi = in.readString();
        channelIdHW = in.readString();
        channelIdOPPO = in.readString();
        typeVivo = in.readString();
        collapseKeyFCM = in.readString();
        imageUrlFCM = in.readString();
        importanceHW = in.readString();
        channelIdFCM = in.readString();
        imageUrlMi = in.readString();
        imageUrlHW = in.readString();
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String id) {
        this.notificationId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notificationId);
        dest.writeString(channelIdMi);
        dest.writeString(channelIdHW);
        dest.writeString(channelIdOPPO);
        dest.writeString(typeVivo);
        dest.writeString(collapseKeyFCM);
        dest.writeString(imageUrlFCM);
        dest.writeString(importanceHW);
        dest.writeString(channelIdFCM);
        dest.writeString(imageUrlMi);
        dest.writeString(imageUrlHW);
    }

    public AndroidConfig() {}

    /**
     * Always yields five entries in the order HW, MI, OPPO, VIVO, FCM, each an object whose one
     * key is the vendor name. A fresh instance gives
     * [{"HW":{"importance":"NORMAL"}},{"MI":{}},{"OPPO":{}},{"VIVO":{}},{"FCM":{}}], because
     * importanceHW starts as NORMAL.
     */
    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getChannelJson(ChannelKey.HW.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.MI.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.OPPO.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.VIVO.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.FCM.getKey()));
        return jsonArray;
    }

    /**
     * Required by Parcelable to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AndroidConfig> CREATOR = new Parcelable.Creator<AndroidConfig>() {

        @Override
        public AndroidConfig createFromParcel(Parcel source) {
            return new AndroidConfig(source);
        }

        @Override
        public AndroidConfig[] newArray(int size) {
            return new AndroidConfig[size];
        }
    };

    public String getChannelIdHW() {
        return channelIdHW;
    }

    public void setChannelIdHW(String channelIdHW) {
        this.channelIdHW = channelIdHW;
    }

    public String getImageUrlHW() {
        return imageUrlHW;
    }

    public void setImageUrlHW(String imageUrlHW) {
        this.imageUrlHW = imageUrlHW;
    }

    /**
     * Builds {key: {...}} for one vendor, and the inner object holds only non-empty fields. A
     * vendor with nothing set, or a key matching no ChannelKey, still yields {key: {}}. The output
     * names differ per vendor: the HW image goes under "image" and the MI one under
     * "large_icon_uri". On JSONException the stack trace is printed and the object built so far is
     * returned, possibly empty.
     */
    private JSONObject getChannelJson(String key) {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            if (key.equals(ChannelKey.VIVO.getKey())) {
                if (!TextUtils.isEmpty(getTypeVivo())) {
                    inObject.put("classification", getTypeVivo());
                }
            } else if (key.equals(ChannelKey.FCM.getKey())) {
                if (!TextUtils.isEmpty(getCollapseKeyFCM())) {
                    inObject.put("collapse_key", getCollapseKeyFCM());
                }
                if (!TextUtils.isEmpty(getImageUrlFCM())) {
                    inObject.put("imageUrl", getImageUrlFCM());
                }
                if (!TextUtils.isEmpty(this.getChannelIdFCM())) {
                    inObject.put("channelId", getChannelIdFCM());
                }
            } else if (key.equals(ChannelKey.HW.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdHW())) {
                    inObject.put("channelId", getChannelIdHW());
                }
                if (!TextUtils.isEmpty(getImageUrlHW())) {
                    inObject.put("image", getImageUrlHW());
                }
                // Usually present, since importanceHW starts as NORMAL and its enum setter ignores
                // null; only a null read from a Parcel drops it.
                if (!TextUtils.isEmpty(getImportanceHW())) {
                    inObject.put("importance", getImportanceHW());
                }
            } else if (key.equals(ChannelKey.MI.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdMi())) {
                    inObject.put("channelId", getChannelIdMi());
                }
                if (!TextUtils.isEmpty(getImageUrlMi())) {
                    inObject.put("large_icon_uri", getImageUrlMi());
                }
            } else if (key.equals(ChannelKey.OPPO.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdOPPO())) {
                    inObject.put("channelId", getChannelIdOPPO());
                }
            }
            outObject.put(key, inObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObject;
    }

    public String getChannelIdMi() {
        return channelIdMi;
    }

    public void setChannelIdMi(String channelIdMi) {
        this.channelIdMi = channelIdMi;
    }

    public String getImageUrlMi() {
        return imageUrlMi;
    }

    public void setImageUrlMi(String imageUrlMi) {
        this.imageUrlMi = imageUrlMi;
    }

    public String getChannelIdOPPO() {
        return channelIdOPPO;
    }

    public void setChannelIdOPPO(String channelIdOPPO) {
        this.channelIdOPPO = channelIdOPPO;
    }

    public String getTypeVivo() {
        return typeVivo;
    }

    public String getChannelIdFCM() {
        return channelIdFCM;
    }

    public void setChannelIdFCM(String channelIdFCM) {
        this.channelIdFCM = channelIdFCM;
    }

    public String getCollapseKeyFCM() {
        return collapseKeyFCM;
    }

    public void setCollapseKeyFCM(String fcmCollapseKey) {
        this.collapseKeyFCM = fcmCollapseKey;
    }

    public String getImageUrlFCM() {
        return imageUrlFCM;
    }

    public void setImageUrlFCM(String fcmImageUrl) {
        this.imageUrlFCM = fcmImageUrl;
    }

    /**
     * Deprecated use {@link #setTypeVivo(VivoType)} instead.
     * @param typeVivo targetType
     */
    @Deprecated
    public void setTypeVivo(String typeVivo) {
        // Accepts only "0" or "1". Any other string, such as "2", is logged and replaced by "1",
        // the SYSTEM value.
        if (!typeVivo.equals(Integer.toString(VivoType.OPERATE.ordinal())) && !typeVivo.equals(Integer.toString(VivoType.SYSTEM.ordinal()))) {
            RLog.e("AndroidConfig", "the parameter is wrong! Use default value as System type.");
            typeVivo = Integer.toString(VivoType.SYSTEM.ordinal());
        }

        this.typeVivo = typeVivo;
    }

    /**
     * Stores the ordinal as text, so OPERATE becomes "0". A null argument keeps the previous
     * value, so build leaves typeVivo null when the Builder never set it.
     */
    public void setTypeVivo(VivoType typeVivo) {
        if (typeVivo != null) {
            this.typeVivo = Integer.toString(typeVivo.ordinal());
        }
    }

    @Override
    public String toString() {
        return "AndroidConfig{" +
                "channelIdMi='" + channelIdMi + '\'' +
                ", channelIdHW='" + channelIdHW + '\'' +
                ", importanceHW='" + importanceHW + '\'' +
                ", channelIdOPPO='" + channelIdOPPO + '\'' +
                ", typeVivo='" + typeVivo + '\'' +
                ", fcmCollapseKey='" + collapseKeyFCM + '\'' +
                ", fcmImageUrl='" + imageUrlFCM + '\'' +
                '}';
    }

    public String getImportanceHW() {
        return importanceHW;
    }

    /**
     * Null is ignored, so the NORMAL default or an earlier choice stays in place.
     */
    public void setImportanceHW(ImportanceHW importanceHW) {
        if (importanceHW != null) {
            this.importanceHW = importanceHW.getImportance();
        }
    }

    public enum ImportanceHW {
        NORMAL("NORMAL"),
        LOW("LOW");

        private String importance;

        ImportanceHW(String importance) {
            this.importance = importance;
        }

        /**
         * Looks up a constant by its string. A null or unmatched value such as "HIGH" falls back
         * to NORMAL instead of failing.
         */
        public static ImportanceHW getImportanceHW(String importance) {
            for (ImportanceHW importanceHW : ImportanceHW.values()) {
                if (TextUtils.equals(importance, importanceHW.getImportance())) {
                    return importanceHW;
                }
            }
            return NORMAL;
        }

        public String getImportance() {
            return importance;
        }
    }

    /**
     * Each key string becomes the top-level name of one object in the toJson output.
     */
    public enum ChannelKey {
        //HMS
        HW("HW"),
        //MI
        MI("MI"),
        //OPPO
        OPPO("OPPO"),
        //VIVO
        VIVO("VIVO"),
        //FCM
        FCM("FCM");

        private String key;

        ChannelKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Each constant's ordinal is the value stored and sent as typeVivo, so reordering the
     * constants would swap OPERATE and SYSTEM in the output.
     */
    public enum VivoType {
        OPERATE, //运营消息
        SYSTEM; //系统消息
    }

    /**
     * Collects options and hands them over in one build call. It keeps the VIVO type as an enum
     * and the HW importance as an enum defaulting to NORMAL; AndroidConfig's setters turn both
     * into strings.
     */
    public static class Builder {

        private String channelIdMi;
        private String channelIdHW;
        private String channelIdOPPO;
        private VivoType typeVivo;
        private String fcmCollapseKey;
        private String fcmImageUrl;
        private String notificationId;
        private ImportanceHW importanceHW = ImportanceHW.NORMAL;
        private String imageUrlMi;
        private String imageUrlHW;
        private String channelIdFCM;

        public Builder setNotificationId(String notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * MI 通道设置通知栏消息渠道 ID，取值为 NotificationCompat.Builder 类的消息渠道 ID。
         */
        public Builder setChannelIdMi(String channelIdMi) {
            this.channelIdMi = channelIdMi;
            return this;
        }

        public Builder setChannelIdHW(String channelIdHW) {
            this.channelIdHW = channelIdHW;
            return this;
        }

        public Builder setChannelIdOPPO(String channelIdOPPO) {
            this.channelIdOPPO = channelIdOPPO;
            return this;
        }

        public Builder setChannelIdFCM(String channelIdFCM) {
            this.channelIdFCM = channelIdFCM;
            return this;
        }

        public Builder setTypeVivo(VivoType typeVivo) {
            this.typeVivo = typeVivo;
            return this;
        }

        public Builder setFcmCollapseKey(String fcmCollapseKey) {
            this.fcmCollapseKey = fcmCollapseKey;
            return this;
        }

        public Builder setFcmImageUrl(String fcmImageUrl) {
            this.fcmImageUrl = fcmImageUrl;
            return this;
        }

        /**
         * Deprecated use {@link #setTypeVivo(VivoType)} instead.
         */
        @Deprecated
        public Builder setTypeVivo(String type) {
            try {
                if (!TextUtils.isEmpty(type) && Integer.parseInt(type) == VivoType.OPERATE.ordinal()) {
                    this.typeVivo = VivoType.OPERATE;
                } else {
                    this.typeVivo = VivoType.SYSTEM;
                }
            } catch (NumberFormatException e) {
                this.typeVivo = VivoType.SYSTEM;
            }
            return this;
        }

        /**
         * HW 服务端通知栏消息重要性等级。
         */
        public Builder setImportanceHW(ImportanceHW importanceHW) {
            if (importanceHW != null) {
                this.importanceHW = importanceHW;
            }
            return this;
        }

        /**
         * 小米自定义图标 URL。
         */
        public Builder setImageUrlMi(String imageUrlMi) {
            this.imageUrlMi = imageUrlMi;
            return this;
        }

        /**
         * HW 小图标 URL。
         */
        public Builder setImageUrlHW(String imageUrlHW) {
            this.imageUrlHW = imageUrlHW;
            return this;
        }

        /**
         * Each call creates a fresh AndroidConfig, so one Builder can produce several independent
         * instances. A VIVO type that was never set stays null on the result.
         */
        public AndroidConfig build() {
            AndroidConfig androidConfig = new AndroidConfig();
            androidConfig.setNotificationId(notificationId);
            androidConfig.setChannelIdHW(channelIdHW);
            androidConfig.setChannelIdMi(channelIdMi);
            androidConfig.setChannelIdOPPO(channelIdOPPO);
            androidConfig.setTypeVivo(typeVivo);
            androidConfig.setCollapseKeyFCM(fcmCollapseKey);
            androidConfig.setImageUrlFCM(fcmImageUrl);
            androidConfig.setImportanceHW(importanceHW);
            androidConfig.setImageUrlMi(imageUrlMi);
            androidConfig.setImageUrlHW(imageUrlHW);
            androidConfig.setChannelIdFCM(channelIdFCM);
            return androidConfig;
        }
    }
}

package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push config for Android. Support MI、HW、OPPO、VIVO、HONOR and FCM.
 */
public class AndroidConfig implements Parcelable {
    /**
     * JSON key of the channel id for a certain channel.
     */
    // for MI, HW, OPPO, FCM
    public static final String CHANNEL_ID = "channelId";
    private String notificationId;
    private String channelIdMi;
    private String channelIdHW;
    private String channelIdFCM;
    private String channelIdOPPO;
    private String imageUrlMi;
    private String imageUrlHW;
    private String imageUrlHonor;
    private String categoryHW;
    private String categoryVivo;
    // for VIVO
    public static final String OPERATE = "0";
    public static final String SYSTEM = "1";
    private String typeVivo;
    private String imageUrlFCM;

    /**
     * collapse key,
     * collapsing push message and displaying the latest push information.
     */
    // for FCM
    private String collapseKeyFCM;

    /**
     * Starts at NORMAL, and the setters ignore null, so the HW entry normally carries "importance"
     * even when nothing else is set. The Honor field below works the same way.
     */
    private String importanceHW = ImportanceHW.NORMAL.getImportance();
    private String importanceHonor = ImportanceHonor.NORMAL.getImportance();

    public AndroidConfig() {
    }

    /**
     * Reads must follow writeToParcel field for field. The order here is not the declaration
     * order. A new field has to go at the same position in both methods, or every later field will
     * read another field's bytes.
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
        categoryHW = in.readString();
        categoryVivo = in.readString();
        importanceHonor = in.readString();
        imageUrlHonor = in.readString();
    }

    /**
     * Get notification id.
     *
     * @return notification id
     */
    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Set notification id.
     *
     * @param notificationId notification id
     */
    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this sequence identical to the Parcel constructor. Appending at the end is the only
     * change that leaves existing fields where they were.
     */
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
        dest.writeString(categoryHW);
        dest.writeString(categoryVivo);
        dest.writeString(importanceHonor);
        dest.writeString(imageUrlHonor);
    }

    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getChannelJson(ChannelKey.HW.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.MI.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.OPPO.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.VIVO.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.FCM.getKey()));
        jsonArray.put(getChannelJson(ChannelKey.HONOR.getKey()));
        return jsonArray;
    }

    /**
     * get channel id to HW
     *
     * @return HW channel id
     */
    public String getChannelIdHW() {
        return channelIdHW;
    }

    /**
     * Set the HW push certain channel id.
     *
     * @param channelIdHW HW channel id
     */
    public void setChannelIdHW(String channelIdHW) {
        this.channelIdHW = channelIdHW;
    }

    public String getImageUrlHW() {
        return imageUrlHW;
    }

    /**
     * set certain icon uri. used by HW channel.
     *
     * @param imageUrlHW image url for HW
     */
    public void setImageUrlHW(String imageUrlHW) {
        this.imageUrlHW = imageUrlHW;
    }

    public String getImageUrlHonor() {
        return imageUrlHonor;
    }

    /**
     * set certain icon uri. used by Honor channel.
     *
     * @param imageUrlHonor image url for Honor
     */
    public void setImageUrlHonor(String imageUrlHonor) {
        this.imageUrlHonor = imageUrlHonor;
    }

    /**
     * get category id
     *
     * @return HW category
     */
    public String getCategoryHW() {
        return categoryHW;
    }

    /**
     * set certain category id for HW channel
     *
     * @param categoryHW HW category type
     */
    public void setCategoryHW(String categoryHW) {
        this.categoryHW = categoryHW;
    }

    /**
     * get category id
     *
     * @return Vivo category
     */
    public String getCategoryVivo() {
        return categoryVivo;
    }

    /**
     * set category id for vivo channel type
     *
     * @param categoryVivo Vivo category type
     */
    public void setCategoryVivo(String categoryVivo) {
        this.categoryVivo = categoryVivo;
    }

    /**
     * Returns {key: {...}} holding only the non-empty values for that channel. Null and "" are
     * both skipped. A key that matches no channel gives {key: {}}. key must not be null because
     * equals is called on it. On JSONException the stack trace is printed and the object is
     * returned as filled so far, possibly {}.
     */
    private JSONObject getChannelJson(String key) {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            if (key.equals(ChannelKey.VIVO.getKey())) {
                if (!TextUtils.isEmpty(getTypeVivo())) {
                    // Vivo's push type goes out under "classification", not under a "type" key.
                    inObject.put("classification", getTypeVivo());
                }
                if (!TextUtils.isEmpty(getCategoryVivo())) {
                    inObject.put("category", getCategoryVivo());
                }
            } else if (key.equals(ChannelKey.FCM.getKey())) {
                if (!TextUtils.isEmpty(getCollapseKeyFCM())) {
                    inObject.put("collapse_key", getCollapseKeyFCM());
                }
                if (!TextUtils.isEmpty(getImageUrlFCM())) {
                    // The image key name differs per channel: "imageUrl" for FCM, "image" for HW
                    // and Honor, "large_icon_uri" for MI.
                    inObject.put("imageUrl", getImageUrlFCM());
                }
                if (!TextUtils.isEmpty(getChannelIdFCM())) {
                    inObject.put(CHANNEL_ID, getChannelIdFCM());
                }
            } else if (key.equals(ChannelKey.HW.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdHW())) {
                    inObject.put(CHANNEL_ID, getChannelIdHW());
                }
                if (!TextUtils.isEmpty(getImageUrlHW())) {
                    inObject.put("image", getImageUrlHW());
                }
                if (!TextUtils.isEmpty(getImportanceHW())) {
                    // Omitted only if the value is empty. The null-rejecting setter and the NORMAL
                    // default make that rare.
                    inObject.put("importance", getImportanceHW());
                }
                if (!TextUtils.isEmpty(getCategoryHW())) {
                    inObject.put("category", getCategoryHW());
                }
            } else if (key.equals(ChannelKey.MI.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdMi())) {
                    inObject.put(CHANNEL_ID, getChannelIdMi());
                }
                if (!TextUtils.isEmpty(getImageUrlMi())) {
                    inObject.put("large_icon_uri", getImageUrlMi());
                }
            } else if (key.equals(ChannelKey.OPPO.getKey())) {
                if (!TextUtils.isEmpty(getChannelIdOPPO())) {
                    inObject.put(CHANNEL_ID, getChannelIdOPPO());
                }
            } else if (key.equals(ChannelKey.HONOR.getKey())) {
                if (!TextUtils.isEmpty(getImageUrlHonor())) {
                    inObject.put("image", getImageUrlHonor());
                }
                if (!TextUtils.isEmpty(getImportanceHonor())) {
                    inObject.put("importance", getImportanceHonor());
                }
            }
            outObject.put(key, inObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObject;
    }

    /**
     * get channel id to Mi
     *
     * @return Mi channel id
     */
    public String getChannelIdMi() {
        return channelIdMi;
    }

    /**
     * set certain channel id for Mi channel
     *
     * @param channelIdMi Mi channel id
     */
    public void setChannelIdMi(String channelIdMi) {
        this.channelIdMi = channelIdMi;
    }

    /**
     * get the icon uri
     *
     * @return imageUrlMi
     */
    public String getImageUrlMi() {
        return imageUrlMi;
    }

    /**
     * set certain icon uri. used by MI channel.
     *
     * @param imageUrlMi image url for Mi
     */
    public void setImageUrlMi(String imageUrlMi) {
        this.imageUrlMi = imageUrlMi;
    }

    /**
     * get channel id to OPPO
     *
     * @return OPPO channel id
     */
    public String getChannelIdOPPO() {
        return channelIdOPPO;
    }

    /**
     * set the OPPO channel id to identify the push message.
     *
     * @param channelIdOPPO OPPO channel id
     */
    public void setChannelIdOPPO(String channelIdOPPO) {
        this.channelIdOPPO = channelIdOPPO;
    }

    public String getTypeVivo() {
        return typeVivo;
    }

    public String getChannelIdFCM() {
        return channelIdFCM;
    }

    /**
     * Set the FCM channel id.
     *
     * @param channelIdFCM FCM channel id
     */
    public void setChannelIdFCM(String channelIdFCM) {
        this.channelIdFCM = channelIdFCM;
    }

    public String getCollapseKeyFCM() {
        return collapseKeyFCM;
    }

    /**
     * Set the FCM collapse key
     *
     * @param collapseKeyFCM collapse key
     */
    public void setCollapseKeyFCM(String collapseKeyFCM) {
        this.collapseKeyFCM = collapseKeyFCM;
    }

    public String getImageUrlFCM() {
        return imageUrlFCM;
    }

    /**
     * set the FCM image url
     *
     * @param fcmImageUrl FCM image url
     */
    public void setImageUrlFCM(String fcmImageUrl) {
        this.imageUrlFCM = fcmImageUrl;
    }

    /**
     * set push type to VIVO. there are two types -- OPERATE and SYSTEM, if the parameter
     * is not belong the two types, it will use SYSTEM type.
     *
     * @param typeVivo VIVO push type
     * @deprecated This interface is deprecated
     */
    @Deprecated
    public void setTypeVivo(String typeVivo) {
        // Accepts only "0" or "1". Any other string is logged and replaced by "1" (SYSTEM), e.g.
        // "2" or "OPERATE" both end up as "1".
        if (!typeVivo.equals(Integer.toString(VivoType.OPERATE.ordinal())) && !typeVivo.equals(Integer.toString(VivoType.SYSTEM.ordinal()))) {
            RLog.e("AndroidConfig", "the parameter is wrong! Use default value as System type.");
            typeVivo = Integer.toString(VivoType.SYSTEM.ordinal());
        }
        this.typeVivo = typeVivo;
    }


    /**
     * set push type to VIVO. there are two types -- OPERATE and SYSTEM; null is ignored.
     *
     * @param typeVivo VIVO push type
     * @deprecated This interface is deprecated
     */
    @Deprecated
    public void setTypeVivo(VivoType typeVivo) {
        // A null argument leaves the current value unchanged rather than clearing it. build()
        // relies on this, so an unset builder type leaves typeVivo null and the VIVO entry has no
        // "classification".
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
                ", importanceHonor='" + importanceHonor + '\'' +
                ", imageUrlHonor='" + imageUrlHonor + '\'' +
                '}';
    }


    /**
     * The ordinal of each constant is the value stored and sent, so reordering or inserting
     * constants changes what goes out. OPERATE must stay 0 and SYSTEM 1 to match the string
     * constants above.
     */
    public enum VivoType {
        /**
         * 运营
         */
        OPERATE,
        /**
         * 系统
         */
        SYSTEM
    }

    /**
     * Huawei message importance levels.
     */
    public enum ImportanceHW {
        /**
         * HW device notification importance: string. NORMAL is the default.
         */
        NORMAL("NORMAL"),
        /**
         * LOW: lower importance than NORMAL.
         */
        LOW("LOW");

        private String importance;

        ImportanceHW(String importance) {
            this.importance = importance;
        }

        /**
         * Matching is exact and case-sensitive. TextUtils.equals tolerates null. Null, "low" or
         * any unknown string falls back to NORMAL.
         */
        public static ImportanceHW getImportanceHW(String importance) {
            for (ImportanceHW importanceHW : ImportanceHW.values()) {
                if (TextUtils.equals(importance, importanceHW.getImportance())) {
                    return importanceHW;
                }
            }
            return ImportanceHW.NORMAL;
        }

        public String getImportance() {
            return importance;
        }
    }

    /**
     * Honor notification importance levels.
     */
    public enum ImportanceHonor {
        /**
         * Honor device notification importance: string. NORMAL is the default.
         */
        NORMAL("NORMAL"),
        /**
         * LOW: lower importance than NORMAL.
         */
        LOW("LOW");

        private String importance;

        ImportanceHonor(String importance) {
            this.importance = importance;
        }

        /**
         * Same rule as ImportanceHW: an exact match or NORMAL.
         */
        public static ImportanceHonor getImportanceHonor(String importance) {
            for (ImportanceHonor importanceHonor : ImportanceHonor.values()) {
                if (TextUtils.equals(importance, importanceHonor.getImportance())) {
                    return importanceHonor;
                }
            }
            return ImportanceHonor.NORMAL;
        }

        public String getImportance() {
            return importance;
        }
    }

    /**
     * third party platform channel key
     */
    public enum ChannelKey {
        /**
         * 华为系统
         */
        HW("HW"),
        /**
         * 小米系统
         */
        MI("MI"),
        /**
         * OPPO系统
         */
        OPPO("OPPO"),
        /**
         * VIVO系统
         */
        VIVO("VIVO"),
        /**
         * 荣耀系统
         */
        HONOR("HONOR"),
        /**
         * FCM系统
         */
        FCM("FCM");

        private String key;

        ChannelKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public String getImportanceHW() {
        return importanceHW;
    }

    /**
     * Null is ignored, so once set the field can only move between enum values, never back to null
     * through this setter.
     */
    public void setImportanceHW(ImportanceHW importanceHW) {
        if (importanceHW != null){
            this.importanceHW = importanceHW.getImportance();
        }
    }

    public String getImportanceHonor() {
        return importanceHonor;
    }

    /**
     * Null is ignored, as in setImportanceHW.
     */
    public void setImportanceHonor(ImportanceHonor importanceHonor) {
        if (importanceHonor != null){
            this.importanceHonor = importanceHonor.getImportance();
        }
    }

    /**
     * Collects values and copies them through the public setters in build(), so the setters' null
     * handling applies. Importance values default to NORMAL, and an unset Vivo type stays null on
     * the built config.
     */
    public static class Builder {

        private String notificationId;

        private String channelIdMi;
        private String imageUrlMi;
        private String channelIdHW;
        private String imageUrlHW;
        private String imageUrlHonor;
        private String categoryHW;
        private String channelIdOPPO;
        private String channelIdFCM;

        private VivoType typeVivo;
        private String categoryVivo;
        private String fcmCollapseKey;
        private String fcmImageUrl;
        private ImportanceHW importanceHW = ImportanceHW.NORMAL;
        private ImportanceHonor importanceHonor = ImportanceHonor.NORMAL;

        public Builder setNotificationId(String notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * set certain channel id for MI channel
         *
         * @param channelIdMi MI channel id
         */
        public Builder setChannelIdMi(String channelIdMi) {
            this.channelIdMi = channelIdMi;
            return this;
        }

        /**
         * set the HW channel id to identify the push message.
         *
         * @param channelIdHW HW channel id
         */
        public Builder setChannelIdHW(String channelIdHW) {
            this.channelIdHW = channelIdHW;
            return this;
        }

        /**
         * set the OPPO channel id to identify the push message.
         *
         * @param channelIdOPPO OPPO channel id
         */
        public Builder setChannelIdOPPO(String channelIdOPPO) {
            this.channelIdOPPO = channelIdOPPO;
            return this;
        }

        /**
         * Set the FCM channel id.
         *
         * @param channelIdFCM FCM channel id
         */
        public Builder setChannelIdFCM(String channelIdFCM) {
            this.channelIdFCM = channelIdFCM;
            return this;
        }


        /**
         * set push type to VIVO. there are two types -- OPERATE and SYSTEM.
         *
         * @param typeVivo OPERATE or SYSTEM
         * @deprecated This interface is deprecated
         */
        @Deprecated
        public Builder setTypeVivo(VivoType typeVivo) {
            this.typeVivo = typeVivo;
            return this;
        }

        /**
         * set the FCM collapse key
         *
         * @param fcmCollapseKey FCM collapse key
         */
        public Builder setFcmCollapseKey(String fcmCollapseKey) {
            this.fcmCollapseKey = fcmCollapseKey;
            return this;
        }

        /**
         * set the FCM image url
         *
         * @param fcmImageUrl FCM image url
         */
        public Builder setFcmImageUrl(String fcmImageUrl) {
            this.fcmImageUrl = fcmImageUrl;
            return this;
        }


        /**
         * set push type to VIVO. there are two types -- OPERATE and SYSTEM, if the parameter
         * is not belong the two types, it will use SYSTEM type.
         *
         * @param type VIVO push type
         * @return this builder
         * @deprecated This interface is deprecated
         */
        @Deprecated
        public Builder setTypeVivo(String type) {
            // Never throws and never leaves the type unset. Null or "" gives SYSTEM, a non-number
            // gives SYSTEM, and a number gives OPERATE only when it equals 0. For example "0"
            // becomes OPERATE while "1", "7" and "-3" become SYSTEM.
            try {
                if (!TextUtils.isEmpty(type)) {
                    int index = Integer.parseInt(type);
                    if (index == VivoType.OPERATE.ordinal()) {
                        typeVivo = VivoType.OPERATE;
                    } else {
                        typeVivo = VivoType.SYSTEM;
                    }
                } else {
                    typeVivo = VivoType.SYSTEM;
                }
            } catch (NumberFormatException e) {
                typeVivo = VivoType.SYSTEM;
            }
            return this;
        }

        /**
         * Null keeps the previous value, which is NORMAL unless set before.
         */
        public Builder setImportanceHW(ImportanceHW importanceHW) {
            if (importanceHW != null) {
                this.importanceHW = importanceHW;
            }
            return this;
        }

        public Builder setImportanceHonor(ImportanceHonor importanceHonor) {
            if (importanceHonor != null) {
                this.importanceHonor = importanceHonor;
            }
            return this;
        }
        /**
         * set certain icon uri. used by MI channel.
         *
         * @param imageUrlMi icon url
         */
        public Builder setImageUrlMi(String imageUrlMi) {
            this.imageUrlMi = imageUrlMi;
            return this;
        }


        /**
         * set certain icon uri. used by HW channel.
         *
         * @param imageUrlHW  icon url
         */
        public Builder setImageUrlHW(String imageUrlHW) {
            this.imageUrlHW = imageUrlHW;
            return this;
        }

        /**
         * set certain icon uri. used by Honor channel.
         *
         * @param imageUrlHonor icon url
         */
        public Builder setImageUrlHonor(String imageUrlHonor) {
            this.imageUrlHonor = imageUrlHonor;
            return this;
        }

        /**
         * set category
         *
         * @param categoryHW HW category type
         */
        public Builder setCategoryHW(String categoryHW) {
            this.categoryHW = categoryHW;
            return this;
        }

        /**
         * set category id for vivo channel type
         *
         * @param categoryVivo Vivo category type
         */
        public Builder setCategoryVivo(String categoryVivo) {
            this.categoryVivo = categoryVivo;
            return this;
        }

        /**
         * build an AndroidConfig
         *
         * @return AndroidConfig
         */
        public AndroidConfig build() {
            // Each call goes through the config's own setter. The VivoType overload of setTypeVivo
            // is chosen because the builder field is a VivoType, so a null type is skipped rather
            // than stored.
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
            androidConfig.setCategoryHW(categoryHW);
            androidConfig.setCategoryVivo(categoryVivo);
            androidConfig.setChannelIdFCM(channelIdFCM);
            androidConfig.setImportanceHonor(importanceHonor);
            androidConfig.setImageUrlHonor(imageUrlHonor);
            return androidConfig;
        }
    }

    /**
     * Recreates instances through the Parcel constructor, so it depends on the read/write order
     * kept above.
     */
    public static final Creator<AndroidConfig> CREATOR = new Creator<AndroidConfig>() {
        @Override
        public AndroidConfig createFromParcel(Parcel source) {
            return new AndroidConfig(source);
        }

        @Override
        public AndroidConfig[] newArray(int size) {
            return new AndroidConfig[size];
        }
    };


}

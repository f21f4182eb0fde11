/*
 * Holds per-vendor Android push settings: a notification ID, channel IDs for HW, MI and OPPO, and
 * a vivo classification string. Values are set through setters or the nested Builder, carried
 * across processes as a Parcelable, and flattened by toJson into a JSON array of single-key
 * objects. The vivo value is kept as the string "0" or "1", taken from the VivoType ordinal, and
 * both setTypeVivo overloads and the Builder reduce their input to that form. Parcel writing and
 * reading follow the same five-field order. toJson emits only channels with a non-empty value, and
 * MessagePushConfig merges that output into its own channel list.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.RLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidConfig implements Parcelable {

    private static final String TAG = "AndroidConfig";
    /**
     * These strings equal the ordinal strings of VivoType.OPERATE and VivoType.SYSTEM, so they
     * match the values the setters store in typeVivo.
     */
    public static final String OPERATE = "0";
    public static final String SYSTEM = "1";

    private String notificationId;

    private String channelIdMi;
    private String channelIdHW;
    private String channelIdOPPO;
    /**
     * vivo classification 0:运营消息  1:系统消息
     */
    private String typeVivo;


    public AndroidConfig() {
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }


    public String getChannelIdMi() {
        return channelIdMi;
    }

    public void setChannelIdMi(String channelIdMi) {
        this.channelIdMi = channelIdMi;
    }

    public String getChannelIdHW() {
        return channelIdHW;
    }

    public void setChannelIdHW(String channelIdHW) {
        this.channelIdHW = channelIdHW;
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

    /**
     * The stored vivo value is this enum's ordinal written as a string, so reordering these
     * constants would change what lands in typeVivo and what toJson sends as the classification.
     */
    public enum VivoType {
        OPERATE,
        SYSTEM
    }

    @Deprecated
    public void setTypeVivo(String vivoType) {
        // Only "0" or "1" is accepted as given; any other string, such as "2" or "abc", is logged
        // as an error and replaced by "1", the SYSTEM value.
        if (!vivoType.equals(Integer.toString(VivoType.OPERATE.ordinal()))
                && !vivoType.equals(Integer.toString(VivoType.SYSTEM.ordinal()))) {
            RLog.e(TAG, "the parameter is wrong! Use default value as System type.");
            vivoType = Integer.toString(VivoType.SYSTEM.ordinal());
        }
        this.typeVivo = vivoType;
    }

    /**
     * A null argument is ignored and the previous value stays. The Builder relies on this: a
     * builder with no vivo type yields a null typeVivo, and toJson then writes no VIVO entry.
     */
    public void setTypeVivo(VivoType vivoType) {
        if (vivoType != null)
            this.typeVivo = Integer.toString(vivoType.ordinal());
    }

    public static class Builder {

        private VivoType typeVivo;
        private String notificationId;
        private String channelIdMi;
        private String channelIdHW;
        private String channelIdOPPO;

        /**
         * 通知 ID
         *
         * @param notificationId 通知 ID
         * @return
         */
        public Builder setNotificationId(String notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * 小米推送渠道 ID
         *
         * @param channelIdMi 小米推送渠道 ID
         * @return
         */
        public Builder setChannelIdMi(String channelIdMi) {
            this.channelIdMi = channelIdMi;
            return this;
        }

        /**
         * 华为推送渠道 ID
         *
         * @param channelIdHW 推送渠道 ID
         * @return
         */
        public Builder setChannelIdHW(String channelIdHW) {
            this.channelIdHW = channelIdHW;
            return this;
        }

        /**
         * OPPO 推送渠道 ID
         *
         * @param channelIdOPPO 推送渠道 ID
         * @return
         */
        public Builder setChannelIdOPPO(String channelIdOPPO) {
            this.channelIdOPPO = channelIdOPPO;
            return this;
        }

        /**
         * 设置 Vivo 推送需要的消息类型
         *
         * @param vivoType OPERATE 运营消息, SYSTEM 系统消息
         * @return
         */
        public Builder setTypeVivo(VivoType vivoType) {
            this.typeVivo = vivoType;
            return this;
        }

        @Deprecated
        public Builder setTypeVivo(String vivoType) {
            try {
                // Only a string that parses to 0 selects OPERATE. An empty string, a non-number
                // (caught below), or any other integer such as "5" falls back to SYSTEM.
                if (!TextUtils.isEmpty(vivoType) && Integer.parseInt(vivoType) == VivoType.OPERATE.ordinal()) {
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
         * Copies each builder field into a fresh instance. Because the builder's typeVivo is a
         * VivoType, the enum overload is chosen, so a null builder value leaves the result's
         * typeVivo null rather than defaulting it.
         */
        public AndroidConfig build() {
            AndroidConfig androidConfig = new AndroidConfig();
            androidConfig.setNotificationId(this.notificationId);
            androidConfig.setChannelIdHW(this.channelIdHW);
            androidConfig.setChannelIdMi(this.channelIdMi);
            androidConfig.setChannelIdOPPO(this.channelIdOPPO);
            androidConfig.setTypeVivo(this.typeVivo);
            return androidConfig;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order must match the read order in the Parcel constructor below, because
        // parcel fields are read back by position, not by name.
        dest.writeString(notificationId);
        dest.writeString(channelIdMi);
        dest.writeString(channelIdHW);
        dest.writeString(channelIdOPPO);
        dest.writeString(typeVivo);
    }

    protected AndroidConfig(Parcel in) {
        this.notificationId = in.readString();
        this.channelIdMi = in.readString();
        this.channelIdHW = in.readString();
        this.channelIdOPPO = in.readString();
        this.typeVivo = in.readString();
    }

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

    /**
     * These key strings are the outer JSON names written by toJson and matched by
     * MessagePushConfig when it parses channels back.
     */
    public enum ChannelKey {
        /**
         * 华为
         */
        HW("HW"),
        /**
         * 小米
         */
        MI("MI"),
        /**
         * OPPO
         */
        OPPO("OPPO"),
        /**
         * Vivo
         */
        VIVO("VIVO");

        private String key;

        private ChannelKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

    }

    /**
     * Builds the array in the fixed order HW, MI, OPPO, VIVO, skipping any null or empty value;
     * notificationId is never included. For example, channelIdHW "2" and typeVivo "1" with the
     * rest unset give [{"HW":{"channelId":"2"}},{"VIVO":{"classification":"1"}}].
     */
    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(getChannelIdHW())) {
            jsonArray.put(getChannelJson(ChannelKey.HW.getKey(), getChannelIdHW()));
        }

        if (!TextUtils.isEmpty(getChannelIdMi())) {
            jsonArray.put(getChannelJson(ChannelKey.MI.getKey(), getChannelIdMi()));
        }

        if (!TextUtils.isEmpty(getChannelIdOPPO())) {
            jsonArray.put(getChannelJson(ChannelKey.OPPO.getKey(), getChannelIdOPPO()));
        }

        if (!TextUtils.isEmpty(getTypeVivo())) {
            jsonArray.put(getChannelJson(ChannelKey.VIVO.getKey(), getTypeVivo()));
        }

        return jsonArray;
    }

    /**
     * Wraps the value as {key:{"channelId":value}}, except for VIVO, which uses "classification"
     * as the inner name. If a JSONException occurs, the stack trace is printed and the outer
     * object may come back empty.
     */
    private JSONObject getChannelJson(String key, String channel) {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            if (key.equals(ChannelKey.VIVO.getKey())) {
                inObject.put("classification", channel);
            } else {
                inObject.put("channelId", channel);
            }
            outObject.put(key, inObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObject;
    }

    @Override
    public String toString() {
        // notificationId is left out of this text, so two configs differing only in that field
        // print the same.
        return "AndroidConfig{" +
                "channelIdMi='" + channelIdMi + '\'' +
                ", channelIdHW='" + channelIdHW + '\'' +
                ", channelIdOPPO='" + channelIdOPPO + '\'' +
                ", typeVivo='" + typeVivo + '\'' +
                '}';
    }
}

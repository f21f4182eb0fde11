/*
 * Holds HarmonyOS push options, a category and an image URL, and renders them as a nested JSON
 * object under the "OHOS" key. It also travels as a Parcelable, whose write and read order must
 * match.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push settings for HarmonyOS receivers. {@link #toJson()} gives the "OHOS" entry that
 * MessagePushConfig.setChannelFromJson reads back.
 */
public class HarmonyConfig implements Parcelable {
    private static final String TAG = "HarmonyConfig";

    private String category;
    private String imageUrl;

    public HarmonyConfig() {
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** {"OHOS": {"category", "image"}} holding only the non-empty values. */
    public JSONObject toJson() {
        // The outer object always gets the "OHOS" key; when both values are empty it maps to {}.
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(category)) {
                inObject.put("category", category);
            }
            // The JSON key is "image", not the field name, so e.g. imageUrl "a.png" yields
            // {"OHOS":{"image":"a.png"}}.
            if (!TextUtils.isEmpty(imageUrl)) {
                inObject.put("image", imageUrl);
            }
            outObject.put("OHOS", inObject);
        } catch (JSONException e) {
            RLog.e(TAG, "toJson", e);
        }
        return outObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, category);
        ParcelUtils.writeToParcel(dest, imageUrl);
    }

    /**
     * Reads category then imageUrl, the order in which writeToParcel writes them.
     */
    protected HarmonyConfig(Parcel in) {
        category = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<HarmonyConfig> CREATOR = new Creator<HarmonyConfig>() {
        @Override
        public HarmonyConfig createFromParcel(Parcel source) {
            return new HarmonyConfig(source);
        }

        @Override
        public HarmonyConfig[] newArray(int size) {
            return new HarmonyConfig[size];
        }
    };
}

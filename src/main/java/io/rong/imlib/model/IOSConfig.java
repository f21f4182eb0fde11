/*
 * Holds iOS push options (thread id, collapse id, category, rich media URI, interruption level)
 * and renders the set ones as a JSON object under the "APNS" key; it also crosses processes as a
 * Parcelable. The JSON keys are fixed strings, mostly hyphenated, and independent of the field
 * names. Renaming a field therefore leaves the output unchanged, but editing a key string changes
 * it.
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
 * Push settings for iOS receivers. {@link #toJson()} gives the "APNS" entry that
 * MessagePushConfig.setChannelFromJson reads back.
 */
public class IOSConfig implements Parcelable {
    private static final String TAG = "IOSConfig";

    private String thread_id;
    private String apns_collapse_id;
    private String category;
    private String richMediaUri;
    private String interruptionLevel;

    public IOSConfig() {
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public void setApns_collapse_id(String apns_collapse_id) {
        this.apns_collapse_id = apns_collapse_id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRichMediaUri(String richMediaUri) {
        this.richMediaUri = richMediaUri;
    }

    public void setInterruptionLevel(String interruptionLevel) {
        this.interruptionLevel = interruptionLevel;
    }

    /** {"APNS": {...}} holding only the non-empty values. */
    public JSONObject toJson() {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            // Each value passes through putIfNotEmpty, so null and "" are both left out; with only
            // category "c" set, the result is {"APNS":{"category":"c"}}.
            putIfNotEmpty(inObject, "thread-id", thread_id);
            putIfNotEmpty(inObject, "apns-collapse-id", apns_collapse_id);
            putIfNotEmpty(inObject, "category", category);
            putIfNotEmpty(inObject, "richMediaUri", richMediaUri);
            putIfNotEmpty(inObject, "interruption-level", interruptionLevel);
            // "APNS" is always added, even when every value is empty, giving {"APNS":{}}.
            outObject.put("APNS", inObject);
        } catch (JSONException e) {
            // A JSONException is logged, and the partly built object is returned instead of null.
            RLog.e(TAG, "toJson", e);
        }
        return outObject;
    }

    /**
     * Declares the JSONException from put so that toJson's single catch covers all five calls.
     */
    private static void putIfNotEmpty(JSONObject object, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            object.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, thread_id);
        ParcelUtils.writeToParcel(dest, apns_collapse_id);
        ParcelUtils.writeToParcel(dest, category);
        ParcelUtils.writeToParcel(dest, richMediaUri);
        ParcelUtils.writeToParcel(dest, interruptionLevel);
    }

    /**
     * Reads five strings in the exact order writeToParcel writes them; a new field must go in at
     * the same position on both sides.
     */
    protected IOSConfig(Parcel in) {
        thread_id = ParcelUtils.readFromParcel(in);
        apns_collapse_id = ParcelUtils.readFromParcel(in);
        category = ParcelUtils.readFromParcel(in);
        richMediaUri = ParcelUtils.readFromParcel(in);
        interruptionLevel = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<IOSConfig> CREATOR = new Creator<IOSConfig>() {
        @Override
        public IOSConfig createFromParcel(Parcel source) {
            return new IOSConfig(source);
        }

        @Override
        public IOSConfig[] newArray(int size) {
            return new IOSConfig[size];
        }
    };
}
